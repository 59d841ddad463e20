package net.beldavel.speed.client.audio.synthesis;

import java.util.Random;
import net.beldavel.speed.client.audio.GeneratedSound;
import net.beldavel.speed.common.physics.WorldPhysics;

/**
 * Looping wind noise heard while running fast. Mirrors a Web Audio noise
 * buffer played through high-pass and low-pass BiquadFilterNodes and a gain
 * node: the faster the player, the louder and brighter the wind.
 */
public final class AerodynamicNoiseGenerator {

    private static final int SAMPLE_RATE = 44100;
    private static final int LOOP_SAMPLES = SAMPLE_RATE * 2;
    /**
     * The filters start from rest, so these first samples carry their settling transient and are
     * skipped when the loop is read out from WARMUP_SAMPLES onward.
     */
    private static final int WARMUP_SAMPLES = 4096;
    private static final int CROSSFADE_SAMPLES = 4410;
    private static final long SEED = 0x5EEDL;

    private AerodynamicNoiseGenerator() {
    }

    public static GeneratedSound generate(double speedKmh) {
        // Clamping to at least 1 km/h keeps the ratio above zero, and it never exceeds 1 at the
        // speed of sound.
        double speed = Pcm16.clamp(speedKmh, 1.0, WorldPhysics.SOUND_SPEED_KMH) / WorldPhysics.SOUND_SPEED_KMH;
        // The cutoff sweeps from 180 Hz when the ratio is near 0 to 180 * 45 = 8100 Hz at 1; a
        // ratio of 0.5 gives about 1207 Hz.
        double cutoffHz = 180.0 * Math.pow(45.0, speed);
        // Loudness rises from about 0.015 RMS at a standstill to 0.185 at the speed of sound.
        double targetRms = 0.015 + 0.17 * Math.pow(speed, 0.8);

        Random random = new Random(SEED);
        float[] noise = new float[WARMUP_SAMPLES + LOOP_SAMPLES + CROSSFADE_SAMPLES];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (float) random.nextGaussian();
        }
        BiquadFilter.apply(noise, BiquadFilter.highPass(35.0, 0.707, SAMPLE_RATE));
        BiquadFilter.apply(noise, BiquadFilter.lowPass(cutoffHz, 0.707, SAMPLE_RATE));
        // A second low-pass at 1.4 times the cutoff steepens the roll-off above it.
        BiquadFilter.apply(noise, BiquadFilter.lowPass(cutoffHz * 1.4, 0.707, SAMPLE_RATE));

        // Crossfade the samples following the loop into its start, so that the
        // last sample flows into the first one as consecutive filtered samples.
        float[] loop = new float[LOOP_SAMPLES];
        double sumOfSquares = 0.0;
        for (int i = 0; i < LOOP_SAMPLES; i++) {
            double value = noise[WARMUP_SAMPLES + i];
            if (i < CROSSFADE_SAMPLES) {
                // Equal-power fade: sin² + cos² = 1 keeps the level steady. At i = 0 the value is
                // wholly the sample just past the loop end.
                double angle = 0.5 * Math.PI * i / CROSSFADE_SAMPLES;
                value = value * Math.sin(angle) + noise[WARMUP_SAMPLES + LOOP_SAMPLES + i] * Math.cos(angle);
            }
            loop[i] = (float) value;
            sumOfSquares += value * value;
        }

        // Scales the measured RMS of the faded loop to targetRms. The gust below is applied after
        // this measurement.
        double gain = targetRms / Math.sqrt(sumOfSquares / LOOP_SAMPLES);
        byte[] pcm16 = new byte[LOOP_SAMPLES * 2];
        for (int i = 0; i < LOOP_SAMPLES; i++) {
            // Slow gusts with a whole number of cycles per loop stay seamless.
            double gust = 1.0 + 0.18 * Math.sin(2.0 * Math.PI * 3.0 * i / LOOP_SAMPLES);
            Pcm16.writeSample(pcm16, i, (float) (loop[i] * gain * gust));
        }
        // 88200 samples at 44100 Hz is 2 seconds, which is 40 ticks at 20 ticks per second.
        int durationTicks = (int) Math.ceil(LOOP_SAMPLES * 20.0 / SAMPLE_RATE);
        return new GeneratedSound(pcm16, SAMPLE_RATE, 1, durationTicks);
    }
}
