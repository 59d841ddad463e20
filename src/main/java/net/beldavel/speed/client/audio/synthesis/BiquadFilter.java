package net.beldavel.speed.client.audio.synthesis;

/**
 * Second-order IIR filters. Mirrors Web Audio's BiquadFilterNode, which uses the
 * Audio-EQ-Cookbook (RBJ) formulas. Two simplifications: {@code q} is the plain
 * cookbook Q (Web Audio reads lowpass/highpass Q in dB), and the low shelf uses
 * the fixed shelf slope S = 1 as Web Audio does.
 */
public final class BiquadFilter {

    private BiquadFilter() {
    }

    public static Coefficients highPass(double frequency, double q, double sampleRate) {
        double omega = 2.0 * Math.PI * frequency / sampleRate;
        double cos = Math.cos(omega);
        double alpha = Math.sin(omega) / (2.0 * q);
        return normalize((1.0 + cos) / 2.0, -(1.0 + cos), (1.0 + cos) / 2.0,
                1.0 + alpha, -2.0 * cos, 1.0 - alpha);
    }

    public static Coefficients lowPass(double frequency, double q, double sampleRate) {
        double omega = 2.0 * Math.PI * frequency / sampleRate;
        double cos = Math.cos(omega);
        double alpha = Math.sin(omega) / (2.0 * q);
        return normalize((1.0 - cos) / 2.0, 1.0 - cos, (1.0 - cos) / 2.0,
                1.0 + alpha, -2.0 * cos, 1.0 - alpha);
    }

    public static Coefficients lowShelf(double frequency, double gainDb, double sampleRate) {
        double omega = 2.0 * Math.PI * frequency / sampleRate;
        double cos = Math.cos(omega);
        double a = Math.pow(10.0, gainDb / 40.0);
        // With S = 1 the cookbook alpha reduces to sin(omega) / sqrt(2).
        double twoSqrtAAlpha = 2.0 * Math.sqrt(a) * Math.sin(omega) / Math.sqrt(2.0);
        return normalize(
                a * ((a + 1.0) - (a - 1.0) * cos + twoSqrtAAlpha),
                2.0 * a * ((a - 1.0) - (a + 1.0) * cos),
                a * ((a + 1.0) - (a - 1.0) * cos - twoSqrtAAlpha),
                (a + 1.0) + (a - 1.0) * cos + twoSqrtAAlpha,
                -2.0 * ((a - 1.0) + (a + 1.0) * cos),
                (a + 1.0) + (a - 1.0) * cos - twoSqrtAAlpha);
    }

    public static Coefficients peaking(double frequency, double q, double gainDb, double sampleRate) {
        double omega = 2.0 * Math.PI * frequency / sampleRate;
        double cos = Math.cos(omega);
        double alpha = Math.sin(omega) / (2.0 * q);
        double a = Math.pow(10.0, gainDb / 40.0);
        return normalize(1.0 + alpha * a, -2.0 * cos, 1.0 - alpha * a,
                1.0 + alpha / a, -2.0 * cos, 1.0 - alpha / a);
    }

    /** Filters the samples in place (transposed direct form II). */
    public static void apply(float[] samples, Coefficients c) {
        double z1 = 0.0;
        double z2 = 0.0;
        for (int i = 0; i < samples.length; i++) {
            double input = samples[i];
            double output = c.b0() * input + z1;
            z1 = c.b1() * input - c.a1() * output + z2;
            z2 = c.b2() * input - c.a2() * output;
            samples[i] = (float) output;
        }
    }

    private static Coefficients normalize(double b0, double b1, double b2, double a0, double a1, double a2) {
        return new Coefficients(b0 / a0, b1 / a0, b2 / a0, a1 / a0, a2 / a0);
    }

    /** Filter coefficients already divided by a0. */
    public record Coefficients(double b0, double b1, double b2, double a1, double a2) {
    }
}
