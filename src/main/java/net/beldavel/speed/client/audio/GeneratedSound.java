package net.beldavel.speed.client.audio;

/** Mono or interleaved 16-bit little-endian PCM built by the synthesis code. */
public record GeneratedSound(byte[] pcm16LittleEndian, int sampleRate, int channels, int durationTicks) {
}
