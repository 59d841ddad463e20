package net.beldavel.speed.client.audio.synthesis;

/**
 * Feed-forward compressor with the default settings of Web Audio's
 * DynamicsCompressorNode. Kept plain: a quadratic soft knee over the range above
 * the threshold, an attack/release envelope on the gain reduction in dB, and no
 * lookahead or makeup gain.
 */
public final class DynamicsCompressor {

    private static final double THRESHOLD_DB = -24.0;
    private static final double KNEE_DB = 30.0;
    private static final double RATIO = 12.0;
    private static final double ATTACK_SECONDS = 0.003;
    private static final double RELEASE_SECONDS = 0.25;
    private static final double SILENCE_DB = -200.0;

    private DynamicsCompressor() {
    }

    public static void apply(float[] samples, int sampleRate) {
        double attack = Math.exp(-1.0 / (ATTACK_SECONDS * sampleRate));
        double release = Math.exp(-1.0 / (RELEASE_SECONDS * sampleRate));
        double reductionDb = 0.0;
        for (int i = 0; i < samples.length; i++) {
            double magnitude = Math.abs(samples[i]);
            double levelDb = magnitude > 0.0 ? 20.0 * Math.log10(magnitude) : SILENCE_DB;
            double targetDb = gainReductionDb(levelDb);
            // Attack while the reduction grows, release while it recovers.
            double coefficient = targetDb > reductionDb ? attack : release;
            reductionDb = coefficient * reductionDb + (1.0 - coefficient) * targetDb;
            samples[i] = (float) (samples[i] * Math.pow(10.0, -reductionDb / 20.0));
        }
    }

    /** Static curve: no reduction below the threshold, full ratio above the knee. */
    private static double gainReductionDb(double levelDb) {
        double over = levelDb - THRESHOLD_DB;
        double slope = 1.0 - 1.0 / RATIO;
        if (over <= 0.0) {
            return 0.0;
        }
        if (over < KNEE_DB) {
            return slope * over * over / (2.0 * KNEE_DB);
        }
        return slope * (over - KNEE_DB / 2.0);
    }
}
