package net.beldavel.speed.server.speedster;

import java.util.Objects;
import java.util.UUID;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.speed.SpeedMode;

/**
 * Immutable Speedster state of an account.
 *
 * <p>The state contains both the long-term character values and the currently selected mode
 * options. The runtime reads it every tick and derives speed and temporal field values from it.</p>
 *
 * <p>While the speed force is locked, the mode toggles are stored as off and the target power as
 * {@code 0}, so {@link #getSelectedMode()} returns {@link SpeedMode#OFF}.</p>
 */
public final class SpeedsterState {

    /**
     * The defaults() factories use these values and produce a locked state with every option off.
     */
    public static final double DEFAULT_SPEED_POTENTIAL = 3.0;
    public static final double DEFAULT_ACCELERATION = 5.0;
    public static final double DEFAULT_CONTROL = 5.0;
    public static final boolean DEFAULT_SPEED_FORCE_UNLOCKED = false;
    public static final boolean DEFAULT_BASE_SPEED_ENABLED = false;
    public static final boolean DEFAULT_MANUAL_WARP_ENABLED = false;
    public static final SpeedMode DEFAULT_SELECTED_MODE = SpeedMode.OFF;
    public static final double DEFAULT_TARGET_POWER = 0.0;

    private final UUID accountUuid;
    private final double speedPotential;
    private final double acceleration;
    private final double control;
    private final boolean speedForceUnlocked;
    private final boolean baseSpeedEnabled;
    private final boolean manualWarpEnabled;
    private final double targetPower;

    /**
     * Creates an immutable Speedster state with the speed force unlocked.
     *
     * @throws IllegalArgumentException when a numeric value is invalid
     */
    public SpeedsterState(UUID accountUuid,
                          double speedPotential,
                          double acceleration,
                          double control,
                          boolean baseSpeedEnabled,
                          boolean manualWarpEnabled,
                          double targetPower) {
        // Convenience form that always unlocks the speed force.
        this(accountUuid,
                speedPotential,
                acceleration,
                control,
                baseSpeedEnabled,
                manualWarpEnabled,
                targetPower,
                true);
    }

    public SpeedsterState(UUID accountUuid,
                          double speedPotential,
                          double acceleration,
                          double control,
                          boolean baseSpeedEnabled,
                          boolean manualWarpEnabled,
                          double targetPower,
                          boolean speedForceUnlocked) {
        // Target power is validated before the lock check, so an out-of-range value throws even
        // when it would be zeroed.
        this.accountUuid = Objects.requireNonNull(accountUuid, "accountUuid");
        this.speedPotential = requireNonNegativeFinite(speedPotential, "speedPotential");
        this.acceleration = requireNonNegativeFinite(acceleration, "acceleration");
        this.control = requireNonNegativeFinite(control, "control");

        double validatedTargetPower = requireTargetPower(targetPower);
        this.speedForceUnlocked = speedForceUnlocked;
        // A locked state stores both toggles as false and target power as 0.0, whatever was passed
        // in.
        this.baseSpeedEnabled = speedForceUnlocked && baseSpeedEnabled;
        this.manualWarpEnabled = speedForceUnlocked && manualWarpEnabled;
        this.targetPower = speedForceUnlocked ? validatedTargetPower : 0.0;
    }

    /**
     * Creates the neutral state for an account with default attributes and the speed force locked.
     */
    public static SpeedsterState defaults(UUID accountUuid) {
        return defaults(accountUuid, DEFAULT_SPEED_POTENTIAL, DEFAULT_ACCELERATION, DEFAULT_CONTROL);
    }

    /**
     * Creates a neutral state using the given attribute values.
     */
    public static SpeedsterState defaults(UUID accountUuid,
                                          double speedPotential,
                                          double acceleration,
                                          double control) {
        return new SpeedsterState(accountUuid,
                speedPotential,
                acceleration,
                control,
                DEFAULT_BASE_SPEED_ENABLED,
                DEFAULT_MANUAL_WARP_ENABLED,
                DEFAULT_TARGET_POWER,
                DEFAULT_SPEED_FORCE_UNLOCKED);
    }

    /** Returns the UUID of the account owning this state. */
    public UUID getAccountUuid() {
        return accountUuid;
    }

    /** Returns the speed potential. */
    public double getSpeedPotential() {
        return speedPotential;
    }

    /** Returns the rate by which power increases. */
    public double getAcceleration() {
        return acceleration;
    }

    /** Returns the rate by which power decreases. */
    public double getControl() {
        return control;
    }

    /** Returns whether the speed force has been unlocked. */
    public boolean isSpeedForceUnlocked() {
        return speedForceUnlocked;
    }

    /**
     * Returns the effective base-speed request. This is always {@code false} while force is locked.
     */
    public boolean isBaseSpeedEnabled() {
        return baseSpeedEnabled;
    }

    /**
     * Returns the effective manual-warp request. This is always {@code false} while force is locked.
     */
    public boolean isManualWarpEnabled() {
        return manualWarpEnabled;
    }

    /** Returns the effective selected mode; locked force always returns {@link SpeedMode#OFF}. */
    public SpeedMode getSelectedMode() {
        // Warp takes priority over base speed when both requests are set.
        if (!speedForceUnlocked) {
            return SpeedMode.OFF;
        }
        if (manualWarpEnabled) {
            return SpeedMode.WARP;
        }
        return baseSpeedEnabled ? SpeedMode.SPEED : SpeedMode.OFF;
    }

    /** Returns the effective target power; locked force always returns {@code 0.0}. */
    public double getTargetPower() {
        return targetPower;
    }

    /** Returns a copy with a new speed-potential value. */
    public SpeedsterState withSpeedPotential(double value) {
        // Every with-method rebuilds through the validating constructor, so invalid values throw
        // IllegalArgumentException.
        return new SpeedsterState(accountUuid, value, acceleration, control,
                baseSpeedEnabled, manualWarpEnabled, targetPower, speedForceUnlocked);
    }

    /** Returns a copy with a new acceleration value. */
    public SpeedsterState withAcceleration(double value) {
        return new SpeedsterState(accountUuid, speedPotential, value, control,
                baseSpeedEnabled, manualWarpEnabled, targetPower, speedForceUnlocked);
    }

    /** Returns a copy with a new control value. */
    public SpeedsterState withControl(double value) {
        return new SpeedsterState(accountUuid, speedPotential, acceleration, value,
                baseSpeedEnabled, manualWarpEnabled, targetPower, speedForceUnlocked);
    }

    public SpeedsterState withSpeedForceUnlocked(boolean value) {
        return value ? unlockSpeedForce() : lockSpeedForce();
    }

    /**
     * Returns a copy with Force unlocked.
     */
    public SpeedsterState unlockSpeedForce() {
        if (speedForceUnlocked) {
            // Returns the same instance when already unlocked. A locked state holds no stored
            // toggles, so unlocking starts with everything off and target 0.0.
            return this;
        }
        return new SpeedsterState(accountUuid, speedPotential, acceleration, control,
                baseSpeedEnabled, manualWarpEnabled, targetPower, true);
    }

    /** Returns a copy with Force locked and every force-driven option normalized to off/zero. */
    public SpeedsterState lockSpeedForce() {
        // Returns the same instance when already locked and normalized.
        if (!speedForceUnlocked && !baseSpeedEnabled && !manualWarpEnabled && targetPower == 0.0) {
            return this;
        }
        return new SpeedsterState(accountUuid, speedPotential, acceleration, control,
                false, false, 0.0, false);
    }

    /**
     * Returns a copy with independent base-speed and warp mode requests.
     */
    public SpeedsterState withModeSelection(boolean baseSpeedEnabled, boolean manualWarpEnabled) {
        // Requests are dropped while locked instead of being remembered.
        boolean effectiveBaseSpeedEnabled = speedForceUnlocked && baseSpeedEnabled;
        boolean effectiveManualWarpEnabled = speedForceUnlocked && manualWarpEnabled;
        return new SpeedsterState(accountUuid, speedPotential, acceleration, control,
                effectiveBaseSpeedEnabled, effectiveManualWarpEnabled, targetPower, speedForceUnlocked);
    }

    /** Returns a copy with the base-speed request changed; ignored while Force is locked. */
    public SpeedsterState withBaseSpeedEnabled(boolean value) {
        return withModeSelection(value, manualWarpEnabled);
    }

    /** Returns a copy with the warp request changed; ignored while Force is locked. */
    public SpeedsterState withManualWarpEnabled(boolean value) {
        return withModeSelection(baseSpeedEnabled, value);
    }

    /** Toggles the effective base speed mode and always clears an active manual request. */
    public SpeedsterState toggleSpeedMode() {
        // A locked state returns its normalized locked form rather than toggling.
        if (!speedForceUnlocked) {
            return lockSpeedForce();
        }
        // OFF turns base speed on; SPEED or WARP clears both requests.
        return getSelectedMode() == SpeedMode.OFF
                ? withModeSelection(true, false)
                : withModeSelection(false, false);
    }

    /** Toggles only the warp request, leaving the base-speed request memorized. */
    public SpeedsterState toggleManualWarp() {
        if (!speedForceUnlocked) {
            return lockSpeedForce();
        }
        // The base-speed request is kept, so clearing warp falls back to SPEED if base speed was
        // on.
        return withManualWarpEnabled(!manualWarpEnabled);
    }

    /**
     * Returns a copy with a new target power.
     *
     * <p>The {@code targetPower} must be in the range {@code [0, 1]}; values are rejected when they are outside
     * this range.</p>
     */
    public SpeedsterState withTargetPower(double value) {
        // The value is checked even while locked, where it is then stored as 0.0.
        var validatedValue = requireTargetPower(value);
        var effectiveValue = speedForceUnlocked ? validatedValue : 0.0;
        return new SpeedsterState(accountUuid, speedPotential, acceleration, control,
                baseSpeedEnabled, manualWarpEnabled, effectiveValue, speedForceUnlocked);
    }

    /** Compares every state field. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpeedsterState state)) {
            return false;
        }
        // Double.compare treats -0.0, which passes validation, as unequal to 0.0; Objects.hash
        // distinguishes them the same way.
        return Double.compare(speedPotential, state.speedPotential) == 0
                && Double.compare(acceleration, state.acceleration) == 0
                && Double.compare(control, state.control) == 0
                && Double.compare(targetPower, state.targetPower) == 0
                && accountUuid.equals(state.accountUuid)
                && speedForceUnlocked == state.speedForceUnlocked
                && baseSpeedEnabled == state.baseSpeedEnabled
                && manualWarpEnabled == state.manualWarpEnabled;
    }

    /** Returns a hash consistent with {@link #equals(Object)}. */
    @Override
    public int hashCode() {
        return Objects.hash(accountUuid,
                speedPotential,
                acceleration,
                control,
                speedForceUnlocked,
                baseSpeedEnabled,
                manualWarpEnabled,
                targetPower);
    }

    /** Returns a diagnostic representation of the effective Speedster state. */
    @Override
    public String toString() {
        return "SpeedsterState[accountUuid=" + accountUuid
                + ", speedPotential=" + speedPotential
                + ", acceleration=" + acceleration
                + ", control=" + control
                + ", speedForceUnlocked=" + speedForceUnlocked
                + ", baseSpeedEnabled=" + baseSpeedEnabled
                + ", manualWarpEnabled=" + manualWarpEnabled
                + ", selectedMode=" + getSelectedMode()
                + ", targetPower=" + targetPower + "]";
    }

    private static double requireNonNegativeFinite(double value, String name) {
        // The finite check runs first because NaN < 0.0 is false and would otherwise pass.
        ScalarMath.requireFinite(value, name);
        if (value < 0.0d) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return value;
    }

    private static double requireTargetPower(double value) {
        ScalarMath.requireFinite(value, "targetPower");
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted.
        if (value < 0.0d || value > 1.0d) {
            throw new IllegalArgumentException("targetPower must be in [0, 1]");
        }
        return value;
    }
}
