package net.beldavel.speed.client.audio.synthesis;

/**
 * Linear convolution through a radix-2 FFT. Mirrors Web Audio's ConvolverNode,
 * including the power normalisation it applies to its impulse buffer.
 */
public final class FftConvolution {

    private static final double GAIN_CALIBRATION = 0.00125;
    private static final double GAIN_CALIBRATION_SAMPLE_RATE = 44100.0;
    private static final double MIN_POWER = 0.000125;

    private FftConvolution() {
    }

    /** Returns the full convolution, {@code signal.length + impulse.length - 1} samples long. */
    public static float[] convolve(float[] signal, float[] impulse) {
        if (signal.length == 0 || impulse.length == 0) {
            return new float[0];
        }
        int outputLength = signal.length + impulse.length - 1;
        int size = Integer.highestOneBit(outputLength);
        if (size < outputLength) {
            size <<= 1;
        }
        double[] signalRe = new double[size];
        double[] signalIm = new double[size];
        double[] impulseRe = new double[size];
        double[] impulseIm = new double[size];
        for (int i = 0; i < signal.length; i++) {
            signalRe[i] = signal[i];
        }
        for (int i = 0; i < impulse.length; i++) {
            impulseRe[i] = impulse[i];
        }
        fft(signalRe, signalIm, false);
        fft(impulseRe, impulseIm, false);
        for (int i = 0; i < size; i++) {
            double re = signalRe[i] * impulseRe[i] - signalIm[i] * impulseIm[i];
            signalIm[i] = signalRe[i] * impulseIm[i] + signalIm[i] * impulseRe[i];
            signalRe[i] = re;
        }
        fft(signalRe, signalIm, true);
        float[] output = new float[outputLength];
        for (int i = 0; i < outputLength; i++) {
            output[i] = (float) (signalRe[i] / size);
        }
        return output;
    }

    /**
     * Scales the impulse in place: divide by its RMS power, apply the -58 dB gain
     * calibration and correct for sample rates other than 44.1 kHz (a longer
     * impulse at a higher rate sums more samples, so the scale shrinks).
     */
    public static void normalizeImpulse(float[] impulse, int sampleRate) {
        double sumOfSquares = 0.0;
        for (float sample : impulse) {
            sumOfSquares += (double) sample * sample;
        }
        double power = impulse.length == 0 ? 0.0 : Math.sqrt(sumOfSquares / impulse.length);
        if (!Double.isFinite(power) || power < MIN_POWER) {
            power = MIN_POWER;
        }
        double scale = GAIN_CALIBRATION / power * (GAIN_CALIBRATION_SAMPLE_RATE / sampleRate);
        for (int i = 0; i < impulse.length; i++) {
            impulse[i] = (float) (impulse[i] * scale);
        }
    }

    /** In-place iterative FFT; the array length must be a power of two. */
    private static void fft(double[] re, double[] im, boolean inverse) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double swap = re[i];
                re[i] = re[j];
                re[j] = swap;
                swap = im[i];
                im[i] = im[j];
                im[j] = swap;
            }
        }
        double sign = inverse ? 1.0 : -1.0;
        for (int length = 2; length <= n; length <<= 1) {
            int half = length / 2;
            for (int k = 0; k < half; k++) {
                double angle = sign * 2.0 * Math.PI * k / length;
                double wRe = Math.cos(angle);
                double wIm = Math.sin(angle);
                for (int start = 0; start < n; start += length) {
                    int a = start + k;
                    int b = a + half;
                    double tRe = re[b] * wRe - im[b] * wIm;
                    double tIm = re[b] * wIm + im[b] * wRe;
                    re[b] = re[a] - tRe;
                    im[b] = im[a] - tIm;
                    re[a] += tRe;
                    im[a] += tIm;
                }
            }
        }
    }
}
