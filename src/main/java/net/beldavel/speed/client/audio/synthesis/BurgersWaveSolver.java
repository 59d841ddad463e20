package net.beldavel.speed.client.audio.synthesis;

/**
 * Nonlinear steepening of a pressure signature with the inviscid Burgers
 * equation u_t + u u_x = 0, solved by Godunov's conservative upwind scheme. The
 * scheme's own small numerical viscosity keeps shocks a few samples wide, and
 * the CFL-limited step keeps the result bounded by the input.
 */
public final class BurgersWaveSolver {

    // Time step in grid units; gives a CFL number of at most 0.25 for |u| <= 1.
    private static final double TIME_STEP = 0.25;
    private static final double MAX_CFL = 0.5;

    private BurgersWaveSolver() {
    }

    /**
     * Returns the wave after {@code steps} solver steps. The array is a time
     * signal (index = arrival time), and a travelling wave's arrival time runs
     * opposite to x, so the solver works on the reversed array. That way the
     * rising shock fronts of the N-wave steepen. The end samples are held.
     */
    public static float[] propagate(float[] wave, int steps) {
        int n = wave.length;
        double[] u = new double[n];
        double maxSpeed = 0.0;
        for (int i = 0; i < n; i++) {
            u[i] = wave[n - 1 - i];
            maxSpeed = Math.max(maxSpeed, Math.abs(u[i]));
        }
        double dt = maxSpeed > 0.0 ? Math.min(TIME_STEP, MAX_CFL / maxSpeed) : TIME_STEP;
        double[] flux = new double[Math.max(0, n - 1)];
        for (int step = 0; step < steps && n > 2; step++) {
            for (int i = 0; i < n - 1; i++) {
                flux[i] = godunovFlux(u[i], u[i + 1]);
            }
            for (int i = 1; i < n - 1; i++) {
                u[i] -= dt * (flux[i] - flux[i - 1]);
            }
        }
        float[] result = new float[n];
        for (int i = 0; i < n; i++) {
            result[i] = (float) u[n - 1 - i];
        }
        return result;
    }

    /** Linear interpolation at a fractional index, clamped to the first and last sample. */
    public static double interpolate(float[] wave, double position) {
        if (wave.length == 0) {
            return 0.0;
        }
        if (!(position > 0.0)) {
            return wave[0];
        }
        if (position >= wave.length - 1) {
            return wave[wave.length - 1];
        }
        int index = (int) position;
        double fraction = position - index;
        return wave[index] + (wave[index + 1] - wave[index]) * fraction;
    }

    /** Exact Riemann flux for f(u) = u^2 / 2 between a left and a right state. */
    private static double godunovFlux(double left, double right) {
        if (left > right) {
            // Shock: take the larger flux.
            return Math.max(left * left, right * right) / 2.0;
        }
        // Rarefaction: the flux minimum, zero when the fan spans u = 0.
        if (left > 0.0) {
            return left * left / 2.0;
        }
        if (right < 0.0) {
            return right * right / 2.0;
        }
        return 0.0;
    }
}
