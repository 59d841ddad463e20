/*
 * Pure functions for time rates: a relativistic rate from speed, a field radius that grows as the
 * field rate drops, a Gaussian falloff over distance, the rate felt at a given falloff, and a
 * floor on an entity's own rate.
 */
package net.beldavel.speed.common.temporal;

import net.beldavel.speed.common.math.ScalarMath;

public final class TemporalFormulas {

    private static final double SPEED_EPSILON = 1.0e-9;

    /**
     * Falloff approaches ~1.1% just inside the radius.
     */
    private static final double GAUSSIAN_EDGE_EXPONENT = 4.5;

    private TemporalFormulas() {}

    public static double calculateRelativisticRate(double speedKmh, double gameSpeedOfLightKmh) {
        return calculateRelativisticRate(speedKmh, gameSpeedOfLightKmh, 1.0);
    }

    public static double calculateRelativisticRate(
            double speedKmh,
            double gameSpeedOfLightKmh,
            double influence) {

        // Beta stops just short of 1 so the square root stays positive; at 3000 of 5000 km/h, beta
        // 0.6 gives 0.8, and influence 100 raises that to about 2e-10.
        double beta = ScalarMath.clampUnchecked(
                Math.max(0.0, speedKmh) / gameSpeedOfLightKmh,
                0.0,
                1.0 - SPEED_EPSILON
        );

        double relativisticRate = Math.sqrt(Math.max(0.0, 1.0 - beta * beta));
        return Math.pow(relativisticRate, Math.max(0.0, influence));
    }

    /**
     * Scales the radius by the inverse field rate raised to {@code radiusAmplification}, capped at {@code maxRadius}.
     */
    public static double calculateFieldRadius(
            double defaultRadius,
            double fieldRate,
            double radiusAmplification,
            double maxRadius) {

        // The MIN_NORMAL floor keeps a zero or negative rate from dividing by zero. Rate 0.25 with
        // amplification 1 gives scale 4, turning radius 32 into 128, while the log cap allows at
        // most 256/32 = 8.
        double fieldStrength = 1.0 / Math.max(fieldRate, Double.MIN_NORMAL);
        double logScale = Math.max(0.0, radiusAmplification) * Math.log(fieldStrength);
        double maxLogScale = Math.log(maxRadius / defaultRadius);
        double scale = Math.exp(Math.min(logScale, maxLogScale));

        return defaultRadius * scale;
    }

    /** Smooth Gaussian edge; exactly zero at {@code distance >= radius}. */
    public static double calculateGaussianFalloff(double distance, double radius) {
        if (!(distance >= 0.0) || distance >= radius) {
            return 0.0;
        }

        double normalizedDistance = distance / radius;
        return Math.exp(-GAUSSIAN_EDGE_EXPONENT * normalizedDistance * normalizedDistance);
    }

    public static double calculateLocalFieldRate(double fieldRate, double falloff) {
        double normalizedFalloff = ScalarMath.clampUnchecked(falloff, 0.0, 1.0);
        double normalizedFieldRate = ScalarMath.clampUnchecked(fieldRate, 0.0, 1.0);

        // Without this check, a zero rate at zero falloff would become 0^0 = 1.
        if (normalizedFieldRate == 0.0) {
            return 0.0;
        }

        // Falloff 1 keeps the full field rate and falloff 0 gives 1; rate 0.25 at falloff 0.5
        // gives 0.5.
        return Math.pow(normalizedFieldRate, normalizedFalloff);
    }

    public static double calculateOwnRate(double fieldRate, double minimumRate) {
        return ScalarMath.clampUnchecked(fieldRate, minimumRate, 1.0);
    }
}
