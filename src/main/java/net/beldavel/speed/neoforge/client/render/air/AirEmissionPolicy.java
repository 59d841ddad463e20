/*
 * Decides whether grounded speedster airflow emits and how much detail a remote emitter gets at a
 * given distance. shouldEmit requires speed or warp mode, ground contact, no water, lava or
 * gliding, and finite speed and horizontal movement at or above the minimums. remoteLodMultiplier
 * keeps full detail up to distance 24, falls linearly to a quarter at 64, and gives zero beyond
 * that.
 */
package net.beldavel.speed.neoforge.client.render.air;

/**
 * Pure emission gate for grounded Speedster airflow, plus the distance-based detail level for
 * remote emitters.
 */
final class AirEmissionPolicy {
    static final double MIN_EFFECT_SPEED_KMH = 25.0D;
    static final double MIN_HORIZONTAL_MOVEMENT = 0.015D;
    static final double FULL_DETAIL_DISTANCE = 24.0D;
    static final double MAX_EMISSION_DISTANCE = 64.0D;
    static final double MIN_DETAIL_MULTIPLIER = 0.25D;

    private AirEmissionPolicy() {}

    static boolean shouldEmit(
            boolean speedModeActive,
            boolean warpActive,
            double speedKmh,
            double horizontalMovement,
            boolean onGround,
            boolean inWater,
            boolean inLava,
            boolean fallFlying
    ) {
        // The explicit finiteness checks reject infinite values, which would otherwise pass the
        // minimums. NaN already fails every comparison.
        return (speedModeActive || warpActive)
                && onGround
                && !inWater
                && !inLava
                && !fallFlying
                && Double.isFinite(speedKmh)
                && speedKmh >= MIN_EFFECT_SPEED_KMH
                && Double.isFinite(horizontalMovement)
                && horizontalMovement > MIN_HORIZONTAL_MOVEMENT;
    }

    static double remoteLodMultiplier(double distance) {
        // Negative or non-finite distances get no detail rather than full detail.
        if (!Double.isFinite(distance) || distance < 0.0D) {
            return 0.0D;
        }
        if (distance <= FULL_DETAIL_DISTANCE) {
            return 1.0D;
        }
        if (distance > MAX_EMISSION_DISTANCE) {
            return 0.0D;
        }

        // At distance 44, progress is 20/40 = 0.5, so the result is 1 - 0.5 * 0.75 = 0.625.
        // Exactly 64 gives 0.25.
        double progress = (distance - FULL_DETAIL_DISTANCE)
                / (MAX_EMISSION_DISTANCE - FULL_DETAIL_DISTANCE);
        return 1.0D - progress * (1.0D - MIN_DETAIL_MULTIPLIER);
    }
}
