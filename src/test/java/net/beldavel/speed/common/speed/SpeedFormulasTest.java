/*
 * Pins the speed formulas with exact numbers: maximum speed grows with potential between a base
 * and a cap, power moves toward its target by an exponential step, and target speed scales with
 * power.
 */
package net.beldavel.speed.common.speed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.beldavel.speed.common.physics.WorldPhysics;

import org.junit.jupiter.api.Test;

class SpeedFormulasTest {

    @Test
    void maxSpeedStartsAtBaseSpeedAndStaysBelowGameLightSpeed() {
        assertEquals(SpeedFormulas.BASE_SPEED_KMH, SpeedFormulas.calculateMaxSpeed(1.0), 1.0e-9);
        assertTrue(SpeedFormulas.calculateMaxSpeed(10.0) > SpeedFormulas.calculateMaxSpeed(3.0));
        assertEquals(WorldPhysics.MAX_PLAYER_SPEED_KMH, SpeedFormulas.calculateMaxSpeed(1.0e6));
    }

    @Test
    void nextPowerConvergesSnapsAndIgnoresNonPositiveRates() {
        double next = SpeedFormulas.calculateNextPower(0.0, 1.0, 5.0, 0.05);
        // The rate 5.0 times 0.05 gives an exponent of 0.25, so from 0 toward 1 the power covers 1
        // - e^-0.25, about 0.221.
        assertEquals(1.0 - Math.exp(-0.25), next, 1.0e-12);
        assertEquals(1.0, SpeedFormulas.calculateNextPower(0.9999995, 1.0, 5.0, 0.05));
        assertEquals(0.4, SpeedFormulas.calculateNextPower(0.4, 1.0, 0.0, 0.05));
        assertEquals(1.0, SpeedFormulas.calculateNextPower(2.0, 5.0, 5.0, 0.05));
    }

    @Test
    void targetSpeedKeepsTheBaseFloorAndPowerIsSanitized() {
        // Power 0 gives 20 and power 0.5 gives 60, halfway from 20 to 100, but a maximum of 10
        // comes back as 10.
        assertEquals(20.0, SpeedFormulas.calculateTargetSpeed(100.0, 0.0));
        assertEquals(60.0, SpeedFormulas.calculateTargetSpeed(100.0, 0.5));
        assertEquals(10.0, SpeedFormulas.calculateTargetSpeed(10.0, 0.5));
        assertEquals(0.0, SpeedFormulas.calculateTargetCurrentPower(0.0, 1.0));
        assertEquals(0.0, SpeedFormulas.sanitizePower(Double.NaN));
    }
}
