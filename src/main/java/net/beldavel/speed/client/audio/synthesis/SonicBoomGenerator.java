/*
 * Turns a speed, a listener distance and a strength into a deterministic mono 44.1 kHz sonic-boom
 * clip. generate maps speed to Mach, Mach to a capped overpressure, and that to a loudness scale
 * that grows slower than linear, while calculatePropagation turns distance into a delay and a
 * gain. buildBurgersBoom gates a linear ramp into an N-wave and runs it through BurgersWaveSolver.
 * It samples the result for 1.05 s, layers synthesized vibration, noise, thuds and a tail on top,
 * and hands the sum to renderWebAudioGraph for filtering, shaping, reverb, gain and compression.
 * The rendered samples are written after the propagation delay as 16-bit PCM, and no state is kept
 * between calls.
 */
package net.beldavel.speed.client.audio.synthesis;

import net.beldavel.speed.client.audio.GeneratedSound;
import net.beldavel.speed.common.physics.WorldPhysics;

/**
 * Deterministic, time-domain sonic-boom generator.
 *
 * <p>The renderer builds a smoothed N-wave, propagates it with the Burgers
 * wave solver, high-passes the resulting pressure and mixes in structure
 * vibration, turbulent shock slap, low thuds and a decaying tail. The result is
 * filtered, soft-clipped, convolved with a short outdoor impulse response,
 * attenuated by distance and compressed.</p>
 */
public final class SonicBoomGenerator {

    /**
     * Time span covered by the 4096 solver samples; body samples later than this map past the last
     * solver index.
     */
    private static final double BOOM_WINDOW_SECONDS = 0.34;
    private static final double BOOM_DURATION_SECONDS = 1.05;
    /**
     * Distance at which calculatePropagation's gain has fallen to 1/sqrt(2), about 0.707.
     */
    private static final double BOOM_REFERENCE_RADIUS_METERS = 35.0;
    /**
     * Overpressure at Mach 1 and below; it also normalizes pressureScale, so this value gives a
     * scale of exactly 1.
     */
    private static final double BOOM_BASE_PRESSURE_PSF = 3.0;
    /**
     * The cap is reached near Mach 2.34, where 3.0 × (1 + 0.72 × sqrt(M − 1)) hits 5.5.
     */
    private static final double BOOM_MAX_PRESSURE_PSF = 5.5;
    private static final double BOOM_PRESSURE_COEFFICIENT = 0.72;
    // Loudness scale grows slower than linear overpressure.
    private static final double BOOM_PRESSURE_SCALE_EXPONENT = 0.68;
    /**
     * The trailing front in buildBurgersBoom sits at 0.070 + 0.088 = 0.158 s but is written there
     * as a literal, so editing this value does not move it.
     */
    private static final double BOOM_WAVE_DURATION_SECONDS = 0.088;
    private static final double BOOM_WAVE_START_SECONDS = 0.070;
    private static final double BOOM_WAVE_RISE_SECONDS = 0.003;

    private SonicBoomGenerator() {
    }

    /**
     * Exactly sound speed gives Mach 1, 3.0 psf and a pressure scale of 1, with zero distance and
     * full strength.
     */
    public static GeneratedSound generate() {
        return generate(WorldPhysics.SOUND_SPEED_KMH, 0.0, 1.0);
    }

    public static GeneratedSound generate(double speedKmh, double distanceMeters, double strength) {
        // Negative speeds count as zero, and any speed up to sound speed ends at the Mach 1
        // pressure because calculateOverpressurePsf raises Mach to at least 1.
        double safeSpeedKmh = Math.max(0.0, speedKmh);
        double mach = safeSpeedKmh / WorldPhysics.SOUND_SPEED_KMH;
        double pressurePsf = calculateOverpressurePsf(mach);
        // Example: Mach 2 gives 5.16 psf, a ratio of 1.72, and 1.72^0.68 ≈ 1.45; the 5.5 psf cap
        // keeps the scale at or below about 1.51.
        double pressureScale = Math.pow(pressurePsf / BOOM_BASE_PRESSURE_PSF, BOOM_PRESSURE_SCALE_EXPONENT);
        Propagation propagation = calculatePropagation(distanceMeters);
        return buildBurgersBoom(Math.max(0.0, Math.min(1.18, strength)), pressureScale, propagation);
    }

    public static double calculateOverpressurePsf(double mach) {
        // Flooring Mach at 1 keeps the square root's argument non-negative and returns the 3.0 psf
        // base for subsonic input.
        double safeMach = Math.max(1.0, mach);
        return Math.min(BOOM_MAX_PRESSURE_PSF, BOOM_BASE_PRESSURE_PSF
                * (1.0 + BOOM_PRESSURE_COEFFICIENT * Math.sqrt(Math.max(0.0, safeMach - 1.0))));
    }

    private static Propagation calculatePropagation(double distanceMeters) {
        // Negative distances count as the source position, giving zero delay and unit gain.
        double safeDistanceMeters = Math.max(0.0, distanceMeters);
        // 600 km/h expressed in metres per second.
        double soundSpeedMetersPerSecond = 166.66666666666666;
        // Example: at 35 m the delay is 0.21 s, which becomes 9261 samples of leading silence.
        double delaySeconds = safeDistanceMeters / soundSpeedMetersPerSecond;
        // Falloff that is flat near the source: 0 m gives 1, 35 m gives 0.707, and 70 m gives
        // 1/sqrt(5) ≈ 0.447.
        double gain = 1.0 / Math.sqrt(1.0 + Math.pow(safeDistanceMeters / BOOM_REFERENCE_RADIUS_METERS, 2.0));
        return new Propagation(delaySeconds, gain);
    }

    private static GeneratedSound buildBurgersBoom(double strength, double pressureScale,
                                                   Propagation propagation) {
        final double sampleRate = 44100.0;
        final int solverSampleCount = 4096;
        // The N-wave and the solver work on 4096 points spanning BOOM_WINDOW_SECONDS, independent
        // of the output sample rate.
        float[] initialWave = makeInitialNWave(solverSampleCount, strength);
        float[] pressureWave = BurgersWaveSolver.propagate(initialWave, 340);
        int delaySamples = (int) Math.round(propagation.delaySeconds() * sampleRate);
        int bodySampleCount = (int) Math.round(sampleRate * BOOM_DURATION_SECONDS);
        float[] source = new float[bodySampleCount];

        double previousPressure = 0.0;
        double highPassPressure = 0.0;
        double fastNoise = 0.0;
        double slowNoise = 0.0;
        double shockFollower = 0.0;
        double samplePeriod = 1.0 / sampleRate;
        // First-order high-pass at 8 Hz: RC ≈ 0.0199 s and alpha ≈ 0.99886, which removes slow
        // offset from the solver pressure while passing the shock edges.
        double highPassRc = 1.0 / (2.0 * Math.PI * 8.0);
        double highPassAlpha = highPassRc / (highPassRc + samplePeriod);
        double leadingFrontSeconds = BOOM_WAVE_START_SECONDS;
        double trailingFrontSeconds = 0.158;
        // When called from generate, the scale already lies between 1.0 and about 1.51, inside
        // these bounds.
        double effectivePressureScale = Pcm16.clamp(pressureScale, 0.90, 1.80);

        for (int i = 0; i < source.length; i++) {
            double time = i / sampleRate;
            // Maps output time onto fractional solver indices; for example, 0.17 s lands at index
            // 2047.5.
            double solverPosition = time / BOOM_WINDOW_SECONDS * (solverSampleCount - 1);
            double pressure = BurgersWaveSolver.interpolate(pressureWave, solverPosition);
            // This uses the previous sample's pressure, because previousPressure is only updated
            // at the end of the loop; moving that assignment earlier would zero both differences.
            highPassPressure = highPassAlpha * (highPassPressure + pressure - previousPressure);
            double pressureDelta = pressure - previousPressure;
            // A per-sample change of 1/150 ≈ 0.0067 or more saturates the drive at 1, and the
            // follower averages it with a time constant of about 33 samples.
            double shockDrive = Math.min(1.0, Math.abs(pressureDelta) * 150.0);
            shockFollower = shockFollower * 0.97 + shockDrive * 0.03;

            // Deterministic turbulence. The slow average is subtracted from the
            // fast one to keep only a band of the noise.
            double rawNoise = Math.sin(i * 12.9898 + Math.sin(i * 0.0137) * 78.233)
                    * Math.sin(i * 0.1731 + 1.71);
            fastNoise = fastNoise * 0.78 + rawNoise * 0.22;
            slowNoise = slowNoise * 0.965 + fastNoise * 0.035;
            double airBand = fastNoise - slowNoise;

            // Gaussian bumps 7 ms and 8.5 ms wide at the two shock fronts; each front-bound layer
            // below is scaled by them.
            double leadingEnvelope = Math.exp(-Math.pow((time - leadingFrontSeconds) / 0.007, 2.0));
            double trailingEnvelope = Math.exp(-Math.pow((time - trailingFrontSeconds) / 0.0085, 2.0));
            double shockEnvelope = leadingEnvelope + trailingEnvelope * 0.92;

            // Structure vibration around the shock fronts.
            double pressureBody = shockEnvelope * (0.50 * Math.sin(74.0 * Math.PI * 2.0 * time)
                    + 0.34 * Math.sin(118.0 * Math.PI * 2.0 * time + 0.42)
                    + 0.22 * Math.sin(184.0 * Math.PI * 2.0 * time + 1.05)
                    + 0.14 * Math.sin(265.0 * Math.PI * 2.0 * time + 0.20));

            // Shock wrinkles ride on the pressure front rather than as an
            // independent synthesized instrument track.
            double airSlap = airBand * shockEnvelope * (0.50 + 0.50 * shockFollower);
            double leadingTime = time - leadingFrontSeconds;
            double trailingTime = time - trailingFrontSeconds;
            double pressureThud = leadingEnvelope * (0.32 * Math.sin(52.0 * Math.PI * 2.0 * leadingTime)
                    + 0.18 * Math.sin(86.0 * Math.PI * 2.0 * leadingTime + 0.60))
                    + trailingEnvelope * (0.36 * Math.sin(48.0 * Math.PI * 2.0 * trailingTime)
                    + 0.20 * Math.sin(81.0 * Math.PI * 2.0 * trailingTime + 0.50));

            double tailTime = Math.max(0.0, leadingTime);
            // Starts at the leading front and halves roughly every 0.13 s (ln 2 / 5.2).
            double tailEnvelope = time > leadingFrontSeconds ? Math.exp(-tailTime * 5.2) : 0.0;
            double pressureTail = tailEnvelope * (0.18 * Math.sin(29.0 * Math.PI * 2.0 * tailTime)
                    + 0.12 * Math.sin(43.0 * Math.PI * 2.0 * tailTime + 0.70));

            // The scale multiplies the whole mix before clipping, so higher overpressure also
            // clips harder.
            double microphonePressure = effectivePressureScale * (1.10 * highPassPressure
                    + 0.42 * pressureBody
                    + 0.44 * airSlap
                    + 0.40 * pressureThud
                    + 0.10 * pressureTail);

            // Normalized tanh soft clipping.
            source[i] = (float) (Math.tanh(1.55 * microphonePressure) / Math.tanh(1.55));
            previousPressure = pressure;
        }

        // The gain stage receives the raw pressureScale, not effectivePressureScale.
        float[] rendered = renderWebAudioGraph(source, strength, pressureScale, propagation.gain());
        // Two bytes per sample; the first delaySamples slots are never written and stay zero.
        byte[] pcm16 = new byte[(delaySamples + rendered.length) * 2];
        for (int i = 0; i < rendered.length; i++) {
            Pcm16.writeSample(pcm16, delaySamples + i, rendered[i]);
        }
        // The last argument is the total seconds, delay included, times 20 and rounded up; for
        // example, 1.5 s gives 30.
        return new GeneratedSound(pcm16, 44100, 1,
                (int) Math.ceil(((double) rendered.length / sampleRate + propagation.delaySeconds()) * 20.0));
    }

    private static float[] makeInitialNWave(int sampleCount, double strength) {
        float[] wave = new float[sampleCount];
        double windowSeconds = BOOM_WINDOW_SECONDS;
        double waveDuration = BOOM_WAVE_DURATION_SECONDS;
        double startSeconds = BOOM_WAVE_START_SECONDS;
        double riseSeconds = BOOM_WAVE_RISE_SECONDS;
        // Strength above about 1.087 caps the peak at 1; at the 1.18 ceiling, 0.92 × 1.18 =
        // 1.0856.
        double pressure = Math.min(1.0, 0.92 * strength);
        for (int i = 0; i < sampleCount; i++) {
            double time = windowSeconds * i / (sampleCount - 1.0);
            double relativeTime = time - startSeconds;
            // The gate rises around 0.070 s and falls around 0.158 s, each edge over about 3 ms,
            // so it is near zero outside the wave.
            double enter = 0.5 * (1.0 + Math.tanh(relativeTime / riseSeconds));
            double leave = 0.5 * (1.0 + Math.tanh((waveDuration - relativeTime) / riseSeconds));
            double gate = enter * leave;
            double normalizedTime = relativeTime / waveDuration;
            // Inside the gate, normalizedTime runs from 0 to 1, giving a straight fall from
            // +pressure to −pressure, which is the N shape.
            wave[i] = (float) (pressure * (1.0 - 2.0 * normalizedTime) * gate);
        }
        return wave;
    }

    private static float[] renderWebAudioGraph(float[] source, double strength, double pressureScale,
                                               double propagationGain) {
        // Works on a copy, so the caller's source array is left unchanged.
        float[] shaped = source.clone();
        BiquadFilter.apply(shaped, BiquadFilter.highPass(17.0, 0.55, 44100.0));
        BiquadFilter.apply(shaped, BiquadFilter.lowShelf(135.0, 12.0, 44100.0));
        BiquadFilter.apply(shaped, BiquadFilter.peaking(620.0, 0.62, 3.4, 44100.0));
        BiquadFilter.apply(shaped, BiquadFilter.lowPass(5200.0, 0.45, 44100.0));

        double shaperNormalization = Math.tanh(1.75);
        for (int i = 0; i < shaped.length; i++) {
            // A second normalized tanh stage: 1 still maps to 1, but the 1.75 factor bends the
            // curve harder than the earlier 1.55 stage.
            shaped[i] = (float) (Math.tanh(1.75 * shaped[i]) / shaperNormalization);
        }

        float[] impulseResponse = createOutdoorImpulseResponse();
        FftConvolution.normalizeImpulse(impulseResponse, 44100);
        float[] reverberated = FftConvolution.convolve(shaped, impulseResponse);
        float[] mixed = new float[reverberated.length];
        // Example: strength 1 and scale 1 give 1.18, while a scale of 1.45 would give 1.71, which
        // is capped at 1.32.
        double effectiveStrength = Math.min(1.32, strength * 1.18 * pressureScale);
        double gain = effectiveStrength * propagationGain;
        for (int i = 0; i < mixed.length; i++) {
            // Where the convolved output runs past the dry signal, only the 4 % wet part remains.
            double dry = i < shaped.length ? 0.98 * shaped[i] : 0.0;
            double wet = 0.04 * reverberated[i];
            mixed[i] = (float) ((dry + wet) * gain * 0.72);
        }
        DynamicsCompressor.apply(mixed, 44100);
        return mixed;
    }

    private static float[] createOutdoorImpulseResponse() {
        int sampleCount = (int) Math.floor(44100.0 * 0.58);
        float[] impulse = new float[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            double time = i / 44100.0;
            double noise = Math.sin(i * 15.73 + Math.sin(i * 0.027) * 43.1)
                    * Math.sin(i * 0.094 + 1.7);
            // The impulse decays as exp(−10.5 t), ending near 0.0023 of its starting level at 0.58
            // s.
            impulse[i] = (float) (0.06 * noise * Math.exp(-time * 10.5));
        }
        return impulse;
    }

    /**
     * Delay and gain for one listener distance, produced by calculatePropagation.
     */
    private record Propagation(double delaySeconds, double gain) {
    }
}
