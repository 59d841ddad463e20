/*
 * Holds the client's copy of the local player's speed and warp values in static volatile fields.
 * apply replaces them together, the getters read them, and reset returns them to the same defaults
 * the fields start with. Each field is volatile on its own, so a reader on another thread can see
 * some fields from one apply and the rest from the previous one. Rates and target power are kept
 * within 0 to 1. Non-finite temporal rate, own rate and target power fall back to 1, and
 * non-finite potential falls back to 0.
 */
package net.beldavel.speed.neoforge.client.state;

import net.beldavel.speed.common.speed.SpeedMode;

public final class ClientSpeedState {

    /**
     * These starting values are the ones reset restores, so changing a default here means changing
     * it there as well.
     */
    private static volatile double audioRate = 1.0;
    private static volatile double currentSpeedKmh = 0.0;
    private static volatile double movementSpeedKmh = 0.0;
    private static volatile double showSpeedKmh = 0.0;
    private static volatile double maxSpeedKmh = 0.0;
    private static volatile double speedPotential = 0.0;
    private static volatile double temporalRate = 1.0;
    private static volatile double ownRate = 1.0;
    private static volatile double targetPower = 1.0;
    private static volatile boolean soundsAudible = true;
    private static volatile boolean warpActive;
    private static volatile boolean forcedWarp;
    private static volatile SpeedMode selectedMode = SpeedMode.OFF;

    private ClientSpeedState() {
    }

    /**
     * Overwrites every field in one call; setTargetPower is the only other setter. Speeds are
     * floored at 0 but not capped, so 250 stays 250 and -5 becomes 0. Audio, temporal and own
     * rates and target power are cut to 0..1, so 1.4 becomes 1.
     */
    public static void apply(double audioRate, double currentSpeedKmh, double movementSpeedKmh,
                             double showSpeedKmh, double maxSpeedKmh, double speedPotential,
                             double temporalRate, double ownRate, double targetPower,
                             boolean soundsAudible, boolean warpActive, boolean forcedWarp,
                             SpeedMode selectedMode) {
        ClientSpeedState.audioRate = Math.max(0.0D, Math.min(1.0D, audioRate));
        ClientSpeedState.currentSpeedKmh = Math.max(0.0D, currentSpeedKmh);
        ClientSpeedState.movementSpeedKmh = Math.max(0.0D, movementSpeedKmh);
        ClientSpeedState.showSpeedKmh = Math.max(0.0D, showSpeedKmh);
        ClientSpeedState.maxSpeedKmh = Math.max(0.0D, maxSpeedKmh);
        ClientSpeedState.speedPotential = sanitizePotential(speedPotential);
        ClientSpeedState.temporalRate = clampRate(temporalRate);
        ClientSpeedState.ownRate = clampRate(ownRate);
        ClientSpeedState.targetPower = clampTargetPower(targetPower);
        ClientSpeedState.soundsAudible = soundsAudible;
        ClientSpeedState.warpActive = warpActive;
        ClientSpeedState.forcedWarp = forcedWarp;
        ClientSpeedState.selectedMode = selectedMode;
    }

    public static double audioRate() {
        return audioRate;
    }

    public static double currentSpeedKmh() {
        return currentSpeedKmh;
    }

    public static double movementSpeedKmh() {
        return movementSpeedKmh;
    }

    public static double showSpeedKmh() {
        return showSpeedKmh;
    }

    public static double maxSpeedKmh() {
        return maxSpeedKmh;
    }

    public static double speedPotential() {
        return speedPotential;
    }

    public static double temporalRate() {
        return temporalRate;
    }

    public static double ownRate() {
        return ownRate;
    }

    public static double targetPower() {
        return targetPower;
    }

    /**
     * Lets the client change the target power between applies; the next apply overwrites it with
     * the value it carries.
     */
    public static void setTargetPower(double targetPower) {
        ClientSpeedState.targetPower = clampTargetPower(targetPower);
    }

    public static boolean soundsAudible() {
        return soundsAudible;
    }

    public static boolean warpActive() {
        return warpActive;
    }

    public static boolean forcedWarp() {
        return forcedWarp;
    }

    public static SpeedMode selectedMode() {
        return selectedMode;
    }

    /**
     * The HUD counts as active when any mode other than OFF is selected, or when warp is running
     * even with OFF selected.
     */
    public static boolean isHudActive() {
        return selectedMode != SpeedMode.OFF || warpActive;
    }

    public static boolean isSpeedModeActive() {
        return selectedMode == SpeedMode.SPEED;
    }

    public static boolean isWarpModeActive() {
        return selectedMode == SpeedMode.WARP;
    }

    /**
     * Restores the initial values, for example an audio rate of 1 and mode OFF, so isHudActive
     * returns false afterwards.
     */
    public static void reset() {
        audioRate = 1.0D;
        currentSpeedKmh = 0.0D;
        movementSpeedKmh = 0.0D;
        showSpeedKmh = 0.0D;
        maxSpeedKmh = 0.0D;
        speedPotential = 0.0D;
        temporalRate = 1.0D;
        ownRate = 1.0D;
        targetPower = 1.0D;
        soundsAudible = true;
        warpActive = false;
        forcedWarp = false;
        selectedMode = SpeedMode.OFF;
    }

    /**
     * Non-finite input yields 1 instead of going through the clamp, because Math.min and Math.max
     * pass NaN through. 0.3 stays 0.3 and -2 becomes 0.
     */
    private static double clampTargetPower(double targetPower) {
        if (!Double.isFinite(targetPower)) {
            return 1.0D;
        }

        return Math.max(0.0D, Math.min(1.0D, targetPower));
    }

    /**
     * Potential has no upper bound; only NaN, infinities and negatives are replaced, so 7.25 stays
     * and -1 becomes 0.
     */
    private static double sanitizePotential(double potential) {
        if (!Double.isFinite(potential)) {
            return 0.0D;
        }

        return Math.max(0.0D, potential);
    }

    /**
     * Uses the same rule as clampTargetPower: NaN or infinity gives the neutral rate 1, and
     * anything else is limited to 0..1.
     */
    private static double clampRate(double rate) {
        if (!Double.isFinite(rate)) {
            return 1.0D;
        }

        return Math.max(0.0D, Math.min(1.0D, rate));
    }
}
