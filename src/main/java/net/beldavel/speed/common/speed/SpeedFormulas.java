/*
 * Converts a speed potential into a maximum speed, then places a power level in [0, 1] between a
 * speed floor and that maximum. The maximum scales the rapidity of BASE_SPEED_KMH, so it rises
 * smoothly toward WorldPhysics.C_GAME_KMH and is capped just below it. calculateNextPower eases
 * power toward its target over time.
 */
package net.beldavel.speed.common.speed;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.physics.WorldPhysics;

public final class SpeedFormulas {

    public static final double BASE_SPEED_KMH = 20.0;
    public static final double SPEED_POTENTIAL_EXPONENT = 1.639;

    // Power
    public static final double MIN_POWER = 0.0;
    public static final double MAX_POWER = 1.0;

    // Snap distance when converging on the target power
    public static final double POWER_EPSILON = 0.000001;

    private SpeedFormulas() {}

    public static double clampPower(double power) {
        return ScalarMath.clampUnchecked(power, MIN_POWER, MAX_POWER);
    }

    public static double sanitizePower(double power) {
        // NaN and infinities become zero power instead of being clamped.
        return Double.isFinite(power) ? clampPower(power) : MIN_POWER;
    }

    public static double calculateMaxSpeed(double speedPotential) {
        // With 20/5000 = 0.004, potential 1 returns exactly 20 km/h, potential 2 scales rapidity
        // by 2^1.639 ≈ 3.11 for about 62 km/h, and potential 0 gives 0.
        double baseRapidity = inverseHyperbolicTangent(BASE_SPEED_KMH / WorldPhysics.C_GAME_KMH);
        double potentialRapidity = baseRapidity * Math.pow(speedPotential, SPEED_POTENTIAL_EXPONENT);
        double asymptoticSpeed = WorldPhysics.C_GAME_KMH * Math.tanh(potentialRapidity);
        return Math.min(asymptoticSpeed, WorldPhysics.MAX_PLAYER_SPEED_KMH);
    }

    private static double inverseHyperbolicTangent(double value) {
        return 0.5 * Math.log((1.0 + value) / (1.0 - value));
    }

    public static double calculateCurrentSpeed(double minSpeedKmh, double maxSpeedKmh, double currentPower) {
        double power = clampPower(currentPower);
        return minSpeedKmh + (power * (maxSpeedKmh - minSpeedKmh));
    }

    public static double calculateTargetSpeed(double maxSpeedKmh, double targetPower) {
        double maximum = Math.max(MIN_POWER, maxSpeedKmh);
        // The floor is BASE_SPEED_KMH unless the maximum is lower; with maximum 100 and power 0.5
        // the target is 20 + 0.5 × 80 = 60 km/h.
        double minimum = Math.min(BASE_SPEED_KMH, maximum);
        return minimum + clampPower(targetPower) * (maximum - minimum);
    }

    public static double calculateTargetCurrentPower(double maxSpeedKmh, double targetPower) {
        double maximum = Math.max(MIN_POWER, maxSpeedKmh);
        if (!(maximum > MIN_POWER)) {
            return MIN_POWER;
        }
        // Gives the target speed as a fraction of the maximum, so the example above yields 0.6,
        // and any positive maximum below 20 yields 1.
        return clampPower(calculateTargetSpeed(maximum, targetPower) / maximum);
    }

    public static double calculateNextPower(
            double currentPower,
            double targetPower,
            double responsePerSecond,
            double deltaSeconds) {

        double current = clampPower(currentPower);
        double target = clampPower(targetPower);

        if (current == target || !(responsePerSecond > MIN_POWER) || !(deltaSeconds > MIN_POWER)) {
            return current;
        }

        // The step depends only on elapsed time: at 2 per second and 0.05 s, 1 − e^−0.1 ≈ 0.095 of
        // the remaining gap is closed.
        double convergence = 1.0 - Math.exp(-responsePerSecond * deltaSeconds);
        double nextPower = current + ((target - current) * convergence);

        // Snapping ends the otherwise endless approach, so current can reach target exactly.
        if (Math.abs(target - nextPower) <= POWER_EPSILON) {
            return target;
        }

        return clampPower(nextPower);
    }
}
