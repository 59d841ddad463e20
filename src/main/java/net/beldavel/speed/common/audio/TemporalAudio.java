/*
 * Turns movement speed and two time rates into an AudioState, and scales sound pitch by the
 * resulting rate. calculateAudioState pairs isAudible, which compares speed with the world sound
 * speed, with calculateAudioRate. scalePitch later applies that rate through playbackRate, whose
 * floor is higher than the rate's own floor.
 */
package net.beldavel.speed.common.audio;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.physics.WorldPhysics;

/**
 * Temporal acoustics. The audio rate is the product of the field rate and the
 * own rate and is applied to real-time vanilla audio.
 */
public final class TemporalAudio {

    public static final double MIN_AUDIO_RATE = 0.001;
    public static final double MIN_AUDIBLE_AUDIO_RATE = 0.08;

    private TemporalAudio() {
    }

    public static AudioState calculateAudioState(double movementSpeedKmh, double fieldRate,
                                                 double ownRate) {
        boolean soundsAudible = isAudible(movementSpeedKmh, WorldPhysics.SOUND_SPEED_KMH);
        return new AudioState(calculateAudioRate(fieldRate, ownRate), soundsAudible);
    }

    /**
     * The effective temporal rate, clamped to {@link #MIN_AUDIO_RATE}..1.
     */
    public static double calculateAudioRate(double fieldRate, double ownRate) {
        // Negative products become zero and then rise to the 0.001 floor; for example, 0.5 × 0.1
        // gives 0.05.
        return ScalarMath.clampUnchecked(Math.max(0.0, fieldRate * ownRate), MIN_AUDIO_RATE, 1.0);
    }

    public static boolean isAudible(double movementSpeedKmh, double soundSpeedKmh) {
        // Moving at exactly sound speed still counts as audible.
        return movementSpeedKmh <= soundSpeedKmh;
    }

    public static boolean crossedSoundBarrier(double previousSpeedKmh, double currentSpeedKmh) {
        return crossedSoundBarrier(previousSpeedKmh, currentSpeedKmh, WorldPhysics.SOUND_SPEED_KMH);
    }

    public static boolean crossedSoundBarrier(double previousSpeedKmh, double currentSpeedKmh,
                                              double soundSpeedKmh) {
        // True only on the step from at-or-below to above sound speed; staying supersonic returns
        // false.
        return previousSpeedKmh <= soundSpeedKmh && currentSpeedKmh > soundSpeedKmh;
    }

    public static float scalePitch(float vanillaPitch, double audioRate) {
        if (audioRate >= 1.0) {
            return vanillaPitch;
        }
        return vanillaPitch * (float) playbackRate(audioRate);
    }

    public static double playbackRate(double audioRate) {
        // Rates below 0.08 play at 0.08, so a rate of 0.05 turns pitch 1.0 into 0.08.
        return Math.max(MIN_AUDIBLE_AUDIO_RATE, Math.min(1.0, audioRate));
    }
}
