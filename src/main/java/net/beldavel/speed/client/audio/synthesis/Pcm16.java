package net.beldavel.speed.client.audio.synthesis;

/**
 * 16-bit PCM helpers. Mirrors the float-to-integer step of an audio output:
 * samples in [-1, 1] are scaled by 32767, clipped and stored little-endian.
 */
public final class Pcm16 {

    private Pcm16() {
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static void writeSample(byte[] pcm, int sampleIndex, float sample) {
        int value = (int) Math.round(clamp(sample * 32767.0, Short.MIN_VALUE, Short.MAX_VALUE));
        int offset = sampleIndex * 2;
        pcm[offset] = (byte) value;
        pcm[offset + 1] = (byte) (value >> 8);
    }
}
