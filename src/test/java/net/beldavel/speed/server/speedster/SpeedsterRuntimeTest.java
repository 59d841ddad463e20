/*
 * Drives a SpeedsterRuntime tick by tick with the default temporal and speedster configs and
 * checks the snapshot each tick returns. The tests cover how power and speed move toward the
 * state's targets, which mode is in effect, and whether a temporal field is computed and emitted.
 * The helper repeats one tick call and hands back only the last snapshot, so every assertion sees
 * the runtime after all of those ticks.
 */
package net.beldavel.speed.server.speedster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedFormulas;
import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.common.speed.SpeedsterConfig;
import net.beldavel.speed.common.temporal.TemporalConfig;

import org.junit.jupiter.api.Test;

class SpeedsterRuntimeTest {
    private static final UUID ID = UUID.randomUUID();

    private static SpeedsterRuntime runtime() {
        // Each test gets a fresh runtime in the overworld, and no registry or other field is
        // involved.
        return new SpeedsterRuntime(ID, 0.0, 64.0, 0.0, "minecraft:overworld");
    }

    private static SpeedsterRuntimeSnapshot tick(SpeedsterRuntime runtime, SpeedsterState state, int ticks,
                                                 boolean sprinting) {
        // Stays null when ticks is 0, which is why every caller passes at least one tick.
        SpeedsterRuntimeSnapshot snapshot = null;
        for (int i = 0; i < ticks; i++) {
            // Every tick uses the same 0.05 step and the given sprint flag, so the state and both
            // configs stay fixed across the loop.
            snapshot = runtime.tick(state, TemporalConfig.DEFAULT, SpeedsterConfig.DEFAULT, 0.05, sprinting);
        }
        return snapshot;
    }

    @Test
    void speedModeConvergesOnTargetWhileSprintingAndKeepsTheBaseFloor() {
        // A state whose first flag is true and second is false selects speed mode. The warp test
        // below uses the reverse pair and gets WARP.
        SpeedsterState state = new SpeedsterState(ID, 3.0, 5.0, 5.0, true, false, 1.0);
        SpeedsterRuntime runtime = runtime();

        // Five ticks without sprinting leave power at 0, while speed mode still holds a 20 km/h
        // floor for both the current and the movement speed.
        SpeedsterRuntimeSnapshot walking = tick(runtime, state, 5, false);
        assertEquals(SpeedMode.SPEED, walking.speedMode());
        assertEquals(0.0, walking.currentPower());
        assertEquals(20.0, walking.currentSpeedKmh());
        assertEquals(20.0, walking.movementSpeedKmh());

        // 200 sprinting ticks are enough for power to reach the 1.0 target and for speed to
        // settle, within 1e-9, at calculateMaxSpeed of the 3.0 potential.
        SpeedsterRuntimeSnapshot sprinting = tick(runtime, state, 200, true);
        assertEquals(1.0, sprinting.currentPower());
        assertEquals(SpeedFormulas.calculateMaxSpeed(3.0), sprinting.currentSpeedKmh(), 1.0e-9);
        // The field is computed from the speed, but only warp emits it.
        assertTrue(sprinting.fieldRate() < 1.0);
        assertFalse(runtime.isFieldEmissionEnabled());
    }

    @Test
    void warpBuildsAFieldAndMovesAtTheWarpSpeed() {
        SpeedsterState state = new SpeedsterState(ID, 10.0, 5.0, 5.0, false, true, 1.0);
        SpeedsterRuntime runtime = runtime();

        // Forty ticks let the field build. Its rate falls below 1 and its radius grows past the
        // config's default, movement uses the fixed warp speed from the config, and the shown
        // speed equals the current speed.
        SpeedsterRuntimeSnapshot snapshot = tick(runtime, state, 40, false);
        assertTrue(snapshot.warpActive());
        assertEquals(SpeedMode.WARP, snapshot.speedMode());
        assertTrue(snapshot.fieldRate() < 1.0);
        assertTrue(snapshot.fieldRadius() > TemporalConfig.DEFAULT.defaultFieldRadius());
        assertTrue(runtime.hasField() && runtime.isFieldEmissionEnabled());
        assertEquals(SpeedsterConfig.DEFAULT.warpSpeedKmh(), snapshot.movementSpeedKmh());
        assertEquals(snapshot.currentSpeedKmh(), snapshot.showSpeedKmh());
    }

    @Test
    void lockingAndForcedWarpChangeTheEffectiveMode() {
        SpeedsterRuntime runtime = runtime();
        SpeedsterState unlocked = new SpeedsterState(ID, 3.0, 5.0, 5.0, true, false, 1.0);
        // Twenty sprinting ticks bring the runtime up to speed before its own rate is changed.
        tick(runtime, unlocked, 20, true);

        // With the own rate at 0.5 and refreshWarpForced called afterwards, the next tick reports
        // WARP as the effective mode while the selected mode stays SPEED. Movement is then the
        // warp speed times 0.5, yet no field is emitted.
        runtime.setOwnRate(0.5);
        runtime.refreshWarpForced();
        SpeedsterRuntimeSnapshot forced = tick(runtime, unlocked, 1, true);
        assertEquals(SpeedMode.WARP, forced.speedMode());
        assertEquals(SpeedMode.SPEED, forced.selectedMode());
        assertEquals(SpeedsterConfig.DEFAULT.warpSpeedKmh() * 0.5, forced.movementSpeedKmh());
        assertFalse(runtime.isFieldEmissionEnabled());

        // Locking the force through the state gives OFF and zero speed and power on the very next
        // tick, with no ramp down.
        SpeedsterRuntimeSnapshot locked = tick(runtime, unlocked.lockSpeedForce(), 1, true);
        assertEquals(SpeedMode.OFF, locked.selectedMode());
        assertEquals(0.0, locked.currentSpeedKmh());
        assertEquals(0.0, locked.currentPower());
    }
}
