/*
 * Per-player speed runtime built on a temporal field: each tick it reads an immutable
 * SpeedsterState, resolves the effective mode, eases current power toward a target, derives
 * current, movement and display speeds, and publishes them as a snapshot. The base-speed,
 * requested-warp and forced-warp flags live on the instance and are folded into the inherited
 * speed mode by refreshEffectiveMode, which each flag change calls. A locked speed force routes
 * tick to disableSpeedForce, which zeroes everything. The latest snapshot is cached as well as
 * returned.
 */
package net.beldavel.speed.server.speedster;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import net.beldavel.speed.common.physics.WorldPhysics;
import net.beldavel.speed.common.speed.SpeedFormulas;
import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.common.speed.SpeedsterConfig;
import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.server.runtime.TemporalField;
import net.beldavel.speed.server.runtime.types.EntityType;

@Getter
public class SpeedsterRuntime extends TemporalField {

    private double targetPower;
    /**
     * Power actually reached so far; it moves toward targetPower over ticks and feeds the current
     * speed.
     */
    private double currentPower;
    private double movementSpeed;
    /**
     * Speed shown to the player; while warp is active it never falls below movementSpeed.
     */
    private double showSpeed;
    private boolean baseSpeedEnabled;
    /**
     * Warp asked for by the state, kept apart from warpForced, which depends on the own rate.
     */
    private boolean warpRequested;
    private boolean warpForced;
    /**
     * Last snapshot built by tick, disableSpeedForce or applyTransientSpeedBoost.
     */
    private SpeedsterRuntimeSnapshot snapshot;

    public SpeedsterRuntime(@NonNull UUID accountUuid,
                            double x,
                            double y,
                            double z,
                            @NonNull String dimension) {
        super(accountUuid, EntityType.PLAYER, x, y, z, dimension);
    }

    public void setTargetPower(double targetPower) {
        targetPower = SpeedFormulas.sanitizePower(targetPower);
        if (Double.compare(this.targetPower, targetPower) == 0) {
            return;
        }
        this.targetPower = targetPower;
    }

    /**
     * Copies the state's toggles, gated on the speed force being unlocked, then re-derives the
     * effective mode so the later steps of a tick see it.
     */
    public void applyModeSelection(@NonNull SpeedsterState state) {
        boolean speedForceUnlocked = state.isSpeedForceUnlocked();
        baseSpeedEnabled = speedForceUnlocked && state.isBaseSpeedEnabled();
        warpRequested = speedForceUnlocked && state.isManualWarpEnabled();
        refreshEffectiveMode();
    }

    public boolean isSpeedEnabled() {
        return getSpeedMode() != SpeedMode.OFF;
    }

    public boolean isWarpRequested() {
        return warpRequested;
    }

    public boolean isWarpActive() {
        return isWarpRequested() || warpForced;
    }

    /**
     * Field emission follows only the requested warp; a warp forced by a low own rate leaves it
     * off.
     */
    @Override
    public boolean isFieldEmissionEnabled() {
        return isWarpRequested();
    }

    public void setWarpForced(boolean warpForced) {
        if (this.warpForced == warpForced) {
            return;
        }
        this.warpForced = warpForced;
        refreshEffectiveMode();
    }

    /**
     * Forces warp while this entity's own rate is below 1.0 and lifts it once the rate is back at
     * 1.0 or higher.
     */
    public void refreshWarpForced() {
        setWarpForced(getOwnRate() < 1.0d);
    }

    public double getMaxSpeed(SpeedsterState state) {
        return SpeedFormulas.calculateMaxSpeed(state.getSpeedPotential());
    }

    private double calculateMovementSpeed(SpeedsterConfig config) {
        if (!isSpeedEnabled()) {
            return 0.0;
        }
        // Warp speed scales with own rate: a configured 1000 km/h at rate 0.5 gives 500 km/h.
        if (isWarpActive()) {
            return config.warpSpeedKmh() * getOwnRate();
        }
        return getCurrentSpeed();
    }

    private double calculateShowSpeed() {
        // Keeps the displayed value from dropping below the warp movement speed, e.g. current 300
        // and movement 500 shows 500.
        if (isWarpActive()) {
            return Math.max(getCurrentSpeed(), movementSpeed);
        }
        return getCurrentSpeed();
    }

    public SpeedsterRuntimeSnapshot tick(SpeedsterState state,
                                         TemporalConfig temporalConfig,
                                         SpeedsterConfig speedsterConfig,
                                         double deltaSeconds,
                                         boolean isSprinting) {

        // A locked speed force skips all power and mode updates and resets every value to zero.
        if (!state.isSpeedForceUnlocked()) {
            return disableSpeedForce(state);
        }

        // Mode comes first because updatePower and the minimum speed below read isSpeedEnabled and
        // isWarpActive, which depend on it.
        applyModeSelection(state);
        setTargetPower(state.getTargetPower());
        updatePower(state, deltaSeconds, isSprinting);

        double maxSpeed = getMaxSpeed(state);
        // Base speed mode keeps a floor of 20 km/h; warp and off start from zero
        double minimumSpeed = isSpeedEnabled() && !isWarpActive() ? SpeedFormulas.BASE_SPEED_KMH : 0.0;

        setCurrentSpeed(SpeedFormulas.calculateCurrentSpeed(minimumSpeed, maxSpeed, currentPower));

        // updateField runs before the speeds are derived, so the warp branch of
        // calculateMovementSpeed reads the own rate after that update; show speed comes last
        // because it reads movementSpeed.
        updateField(temporalConfig);
        movementSpeed = calculateMovementSpeed(speedsterConfig);
        showSpeed = calculateShowSpeed();

        snapshot = createSnapshot(state);

        return snapshot;
    }

    public SpeedsterRuntimeSnapshot disableSpeedForce(SpeedsterState state) {

        baseSpeedEnabled = false;
        warpRequested = false;
        warpForced = false;
        targetPower = 0.0;
        currentPower = 0.0;
        setCurrentSpeed(0.0);
        clearField();
        movementSpeed = 0.0;
        showSpeed = 0.0;
        // With all flags cleared, this resolves the inherited speed mode to OFF.
        refreshEffectiveMode();

        snapshot = createSnapshot(state);

        return snapshot;
    }

    private void updatePower(SpeedsterState state, double deltaSeconds, boolean isSprinting) {
        // Power only climbs toward the target while a mode is on and the player sprints or is in
        // warp; otherwise it heads toward zero.
        boolean powerIncreasing = isSpeedEnabled() && (isSprinting || isWarpActive());
        double effectiveTargetPower = powerIncreasing ? targetPower : 0.0;

        if (Double.compare(currentPower, effectiveTargetPower) == 0) {
            return;
        }

        // Rising power responds at the state's acceleration, falling power at its control.
        double response = effectiveTargetPower > currentPower
                ? state.getAcceleration()
                : state.getControl();

        currentPower = SpeedFormulas.calculateNextPower(currentPower,
                effectiveTargetPower,
                response,
                deltaSeconds);
    }

    private SpeedsterRuntimeSnapshot createSnapshot(SpeedsterState state) {
        double maxSpeed = getMaxSpeed(state);
        // Reports the mode the player selected next to the effective mode; they can differ, e.g.
        // when warp is forced with nothing selected.
        var selectedMode = state.isSpeedForceUnlocked()
                ? state.getSelectedMode()
                : SpeedMode.OFF;

        return new SpeedsterRuntimeSnapshot(
                state.getSpeedPotential(),
                targetPower,
                currentPower,
                maxSpeed,
                getCurrentSpeed(),
                movementSpeed,
                showSpeed,
                getFieldRate(),
                getRadius(),
                getSpeedMode(),
                selectedMode,
                isWarpActive()
        );
    }

    private void refreshEffectiveMode() {
        // Warp, requested or forced, outranks base speed; with no flag set the mode is OFF.
        var effectiveMode = warpRequested || warpForced
                ? SpeedMode.WARP
                : baseSpeedEnabled
                ? SpeedMode.SPEED
                : SpeedMode.OFF;

        if (getSpeedMode() != effectiveMode) {
            setSpeedModeValue(effectiveMode);
        }
    }

    public SpeedsterRuntimeSnapshot applyTransientSpeedBoost(SpeedsterState state,
                                                             SpeedsterConfig config,
                                                             double multiplier) {
        // Scales only the current speed, capped at the world's player maximum; power is untouched,
        // so the next tick recomputes current speed from power and the boost does not carry over.
        // Example: 100 km/h times 1.5 gives 150 unless the cap is lower.
        setCurrentSpeed(Math.min(WorldPhysics.MAX_PLAYER_SPEED_KMH,
                getCurrentSpeed() * multiplier));
        movementSpeed = calculateMovementSpeed(config);
        showSpeed = calculateShowSpeed();
        snapshot = createSnapshot(state);
        return snapshot;
    }
}
