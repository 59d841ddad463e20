/*
 * Exercises SpeedsterState through its chained withers, toggles and lock calls, each of which
 * returns a state to inspect. A locked force reports mode OFF and power 0, unlocking lets values
 * stick, the toggles move between OFF, SPEED and WARP, and out-of-range values throw
 * IllegalArgumentException.
 */
package net.beldavel.speed.server.speedster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedMode;

import org.junit.jupiter.api.Test;

class SpeedsterStateTest {
    private static final UUID ID = UUID.randomUUID();

    @Test
    void lockedForceStoresModesAsOffAndUnlockKeepsValues() {
        // defaults starts locked, so the 0.7 target and both mode flags asked for here read back
        // as 0 and OFF, and toggling speed changes nothing.
        SpeedsterState locked = SpeedsterState.defaults(ID).withTargetPower(0.7).withModeSelection(true, true);
        assertFalse(locked.isSpeedForceUnlocked());
        assertEquals(SpeedMode.OFF, locked.getSelectedMode());
        assertEquals(0.0, locked.getTargetPower());
        assertEquals(SpeedMode.OFF, locked.toggleSpeedMode().getSelectedMode());

        // After unlocking, setting 0.7 again sticks, and unlocking an already unlocked state
        // returns the same instance.
        SpeedsterState unlocked = locked.unlockSpeedForce().withTargetPower(0.7);
        assertSame(unlocked, unlocked.unlockSpeedForce());
        assertEquals(0.7, unlocked.getTargetPower());

        // Relocking with both modes on equals a state built from 3.0, 5.0, 5.0 with both mode
        // flags false, power 0 and the last flag false. Locking therefore clears the selected
        // modes and the target power.
        SpeedsterState relocked = unlocked.withModeSelection(true, true).lockSpeedForce();
        assertEquals(new SpeedsterState(ID, 3.0, 5.0, 5.0, false, false, 0.0, false), relocked);
    }

    @Test
    void togglesSelectModes() {
        SpeedsterState state = SpeedsterState.defaults(ID).unlockSpeedForce();
        SpeedsterState speed = state.toggleSpeedMode();
        assertEquals(SpeedMode.SPEED, speed.getSelectedMode());

        // Turning manual warp on from SPEED gives WARP, and turning it off again falls back to
        // SPEED.
        SpeedsterState warp = speed.toggleManualWarp();
        assertEquals(SpeedMode.WARP, warp.getSelectedMode());
        assertEquals(SpeedMode.SPEED, warp.toggleManualWarp().getSelectedMode());
        // Toggling speed from warp turns everything off, including the memorised base speed.
        SpeedsterState off = warp.toggleSpeedMode();
        assertEquals(SpeedMode.OFF, off.getSelectedMode());
        assertFalse(off.isBaseSpeedEnabled());
        // Even from OFF, toggling manual warp turns it on.
        assertTrue(off.toggleManualWarp().isManualWarpEnabled());
    }

    @Test
    void invalidValuesAreRefused() {
        SpeedsterState state = SpeedsterState.defaults(ID).unlockSpeedForce();
        // Target power must be a number from 0 to 1 inclusive: 1.01, -0.01 and NaN fail while
        // exactly 1.0 passes. A negative potential and an infinite control value are refused too.
        assertThrows(IllegalArgumentException.class, () -> state.withTargetPower(1.01));
        assertThrows(IllegalArgumentException.class, () -> state.withTargetPower(-0.01));
        assertThrows(IllegalArgumentException.class, () -> state.withTargetPower(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> state.withSpeedPotential(-1.0));
        assertThrows(IllegalArgumentException.class, () -> state.withControl(Double.POSITIVE_INFINITY));
        assertEquals(1.0, state.withTargetPower(1.0).getTargetPower());
    }
}
