package net.beldavel.speed.common.math;

public final class ScalarMath {

    private ScalarMath() {}

    /** Clamps without checking that {@code min <= max} or that the value is finite. */
    public static double clampUnchecked(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static void requireFinite(double value, String name) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite: " + value);
        }
    }
}
