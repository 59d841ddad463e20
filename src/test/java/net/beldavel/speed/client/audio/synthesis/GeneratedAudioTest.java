/*
 * Decodes the synthesized 16-bit PCM back into samples to check that the sonic boom is loud but
 * unclipped, that a farther listener hears it later and quieter, and that the wind noise grows
 * with speed and repeats exactly for the same input.
 */
package net.beldavel.speed.client.audio.synthesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.beldavel.speed.client.audio.GeneratedSound;

import org.junit.jupiter.api.Test;

class GeneratedAudioTest {

    private static short sample(byte[] pcm, int index) {
        // Masking the low byte stops sign extension while the high byte keeps the sign, so bytes
        // 0xFF,0x7F give 32767 and 0x00,0x80 give -32768.
        return (short) ((pcm[index * 2] & 0xFF) | (pcm[index * 2 + 1] << 8));
    }

    private static int peak(GeneratedSound sound) {
        int peak = 0;
        for (int i = 0; i < sound.pcm16LittleEndian().length / 2; i++) {
            peak = Math.max(peak, Math.abs(sample(sound.pcm16LittleEndian(), i)));
        }
        return peak;
    }

    private static int firstAudibleSample(GeneratedSound sound) {
        for (int i = 0; i < sound.pcm16LittleEndian().length / 2; i++) {
            // 16 of 32767 is about -66 dBFS; -1 means no sample rose above it.
            if (Math.abs(sample(sound.pcm16LittleEndian(), i)) > 16) {
                return i;
            }
        }
        return -1;
    }

    private static double rms(GeneratedSound sound) {
        double sum = 0.0;
        int count = sound.pcm16LittleEndian().length / 2;
        for (int i = 0; i < count; i++) {
            double value = sample(sound.pcm16LittleEndian(), i);
            sum += value * value;
        }
        return Math.sqrt(sum / count);
    }

    @Test
    void sonicBoomIsAudibleUnclippedAndFartherMeansLaterAndQuieter() {
        GeneratedSound near = SonicBoomGenerator.generate();
        GeneratedSound far = SonicBoomGenerator.generate(600.0, 300.0, 1.0);

        assertEquals(44100, near.sampleRate());
        assertEquals(1, near.channels());
        int nearPeak = peak(near);
        assertTrue(nearPeak > 3000 && nearPeak < 32767, "peak " + nearPeak);
        assertTrue(peak(far) < nearPeak);
        // 44100 * 300 / 200 = 66150 samples, so the far boom must start more than 1.5 seconds
        // later.
        assertTrue(firstAudibleSample(far) > firstAudibleSample(near) + 44100 * 300 / 200);
        assertTrue(far.durationTicks() > near.durationTicks());
        // At 20 ticks per second, the duration must match the sample count within one tick.
        assertEquals(near.durationTicks(),
                (int) Math.ceil(near.pcm16LittleEndian().length / 2.0 / 44100.0 * 20.0), 1);
    }

    @Test
    void aerodynamicNoiseGetsLouderWithSpeed() {
        GeneratedSound slow = AerodynamicNoiseGenerator.generate(50.0);
        GeneratedSound fast = AerodynamicNoiseGenerator.generate(500.0);
        assertTrue(rms(slow) > 0.0);
        assertTrue(rms(fast) > rms(slow));
        assertEquals(rms(fast), rms(AerodynamicNoiseGenerator.generate(500.0)));
    }
}
