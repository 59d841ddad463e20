/*
 * Tuning values for time dilation: a game speed of light, how strongly speed bends the rate, a
 * rate floor, and the default, amplification and maximum of a field radius. The compact
 * constructor passes each value to ScalarMath.requireFinite and then throws
 * IllegalArgumentException for any value outside its range. Every instance, including DEFAULT and
 * copies made by withMaxFieldRadius, has therefore passed those range checks.
 */
package net.beldavel.speed.common.temporal;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.physics.WorldPhysics;

public record TemporalConfig(
        double gameSpeedOfLightKmh,
        double relativisticInfluence,
        double minRate,
        double defaultFieldRadius,
        double radiusAmplification,
        double maxFieldRadius
) {

    /**
     * Takes the speed of light and rate floor from WorldPhysics, uses a strong influence of 100,
     * and sets a default radius of 32 that can grow to 256.
     */
    public static final TemporalConfig DEFAULT =
            new TemporalConfig(
                    WorldPhysics.C_GAME_KMH,
                    100.0,
                    WorldPhysics.MIN_TEMPORAL_RATE,
                    32.0,
                    1.0,
                    256.0
            );

    public TemporalConfig {
        ScalarMath.requireFinite(gameSpeedOfLightKmh, "gameSpeedOfLightKmh");
        ScalarMath.requireFinite(relativisticInfluence, "relativisticInfluence");
        ScalarMath.requireFinite(minRate, "minRate");
        ScalarMath.requireFinite(defaultFieldRadius, "defaultFieldRadius");
        ScalarMath.requireFinite(radiusAmplification, "radiusAmplification");
        ScalarMath.requireFinite(maxFieldRadius, "maxFieldRadius");

        if (gameSpeedOfLightKmh <= 0.0) {
            throw new IllegalArgumentException("gameSpeedOfLightKmh must be positive");
        }

        if (relativisticInfluence < 0.0) {
            throw new IllegalArgumentException("relativisticInfluence must not be negative");
        }

        if (minRate < 0.0 || minRate > 1.0) {
            throw new IllegalArgumentException("minRate must be in [0, 1]");
        }

        if (defaultFieldRadius <= 0.0) {
            throw new IllegalArgumentException("defaultFieldRadius must be positive");
        }

        if (radiusAmplification < 0.0) {
            throw new IllegalArgumentException("radiusAmplification must not be negative");
        }

        if (maxFieldRadius <= 0.0) {
            throw new IllegalArgumentException("maxFieldRadius must be positive");
        }
    }

    /**
     * Copies every other component into a new record, so the new radius goes through the same
     * constructor checks.
     */
    public TemporalConfig withMaxFieldRadius(double maxFieldRadius) {
        return new TemporalConfig(
                gameSpeedOfLightKmh,
                relativisticInfluence,
                minRate,
                defaultFieldRadius,
                radiusAmplification,
                maxFieldRadius
        );
    }
}
