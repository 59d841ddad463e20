/*
 * Computes the speed potential gained from horizontal distance travelled and applies that gain to
 * a current value with an optional cap. Gain is distance divided by blocks per potential, scaled
 * by a power in [0, 1]. It is zero unless every activity condition holds. calculateNextPotential
 * adds the gain, keeps the sum finite, and limits it to a positive cap. All arguments are
 * validated before any arithmetic, and invalid ones throw.
 */
package net.beldavel.speed.server.progression;

import net.beldavel.speed.common.math.ScalarMath;

public final class SpeedPotentialProgression {
    /**
     * With this default, 1,200,000 blocks at full power earn exactly 1.0 potential.
     */
    public static final double DEFAULT_BLOCKS_PER_SPEED_POTENTIAL = 1_200_000.0D;

    private SpeedPotentialProgression() {
    }

    public static double calculateGain(
            double horizontalDistanceBlocks,
            double currentPower,
            boolean speedForceUnlocked,
            boolean manuallySelected,
            boolean activelyMoving,
            boolean alive,
            boolean spectator
    ) {
        return calculateGain(
                horizontalDistanceBlocks,
                currentPower,
                speedForceUnlocked,
                manuallySelected,
                activelyMoving,
                alive,
                spectator,
                DEFAULT_BLOCKS_PER_SPEED_POTENTIAL
        );
    }

    public static double calculateGain(
            double horizontalDistanceBlocks,
            double currentPower,
            boolean speedForceUnlocked,
            boolean manuallySelected,
            boolean activelyMoving,
            boolean alive,
            boolean spectator,
            double blocksPerSpeedPotential
    ) {
        requireNonNegativeFinite(horizontalDistanceBlocks, "horizontalDistanceBlocks");
        requirePower(currentPower);
        requirePositiveFinite(blocksPerSpeedPotential, "blocksPerSpeedPotential");

        // Any failed condition, or a zero distance or power, returns exactly 0.0 before the
        // division.
        if (!speedForceUnlocked
                || !manuallySelected
                || !activelyMoving
                || !alive
                || spectator
                || horizontalDistanceBlocks == 0.0D
                || currentPower == 0.0D) {
            return 0.0D;
        }

        // Example: 600,000 blocks at power 0.5 with the default divisor gives 600000 / 1200000 *
        // 0.5 = 0.25.
        return horizontalDistanceBlocks / blocksPerSpeedPotential * currentPower;
    }

    public static double calculateNextPotential(
            double currentPotential,
            double gain,
            double maximumSpeedPotential
    ) {
        requireNonNegativeFinite(currentPotential, "currentPotential");
        requireNonNegativeFinite(gain, "gain");
        requireNonNegativeFinite(maximumSpeedPotential, "maximumSpeedPotential");

        // A maximum of zero means uncapped. A current value already at or above a positive cap is
        // returned unchanged, even if it is above the cap.
        if (gain == 0.0D || maximumSpeedPotential > 0.0D && currentPotential >= maximumSpeedPotential) {
            return currentPotential;
        }

        double next = currentPotential + gain;
        // Two large finite values can sum to infinity, so the result is held at Double.MAX_VALUE
        // instead.
        if (!Double.isFinite(next)) {
            next = Double.MAX_VALUE;
        }
        // Example: current 9.8, gain 0.5 and cap 10 give min(10.3, 10) = 10.
        return maximumSpeedPotential > 0.0D ? Math.min(next, maximumSpeedPotential) : next;
    }

    private static void requireNonNegativeFinite(double value, String name) {
        ScalarMath.requireFinite(value, name);
        if (value < 0.0D) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
    }

    private static void requirePower(double power) {
        ScalarMath.requireFinite(power, "currentPower");
        if (power < 0.0D || power > 1.0D) {
            throw new IllegalArgumentException("currentPower must be in [0, 1]");
        }
    }

    private static void requirePositiveFinite(double value, String name) {
        ScalarMath.requireFinite(value, name);
        if (value <= 0.0D) {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }
}
