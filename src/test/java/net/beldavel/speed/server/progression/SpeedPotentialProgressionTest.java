/*
 * Checks two helpers that grow a speedster's potential. calculateGain pays out only when four
 * flags are true and a fifth is false, and calculateNextPotential adds a gain and clamps it to a
 * maximum unless that maximum is 0.
 */
package net.beldavel.speed.server.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SpeedPotentialProgressionTest {

    @Test
    void gainNeedsAnUnlockedSelectedLivingMovingSpeedster() {
        // With the four leading flags true and the fifth false, the gain is 0.25. Each following
        // line flips one of those flags, or zeroes the second argument, and expects 0.
        assertEquals(0.25, SpeedPotentialProgression.calculateGain(100.0, 0.5, true, true, true, true, false, 200.0));
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.5, false, true, true, true, false, 200.0));
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.5, true, false, true, true, false, 200.0));
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.5, true, true, false, true, false, 200.0));
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.5, true, true, true, false, false, 200.0));
        // The fifth flag blocks the gain when it is true, the opposite sense to the four before
        // it.
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.5, true, true, true, true, true, 200.0));
        assertEquals(0.0, SpeedPotentialProgression.calculateGain(100.0, 0.0, true, true, true, true, false, 200.0));
        // These calls pass no final argument, so an overload without it exists. A second argument
        // above 1 and a negative first argument are both refused.
        assertThrows(IllegalArgumentException.class,
                () -> SpeedPotentialProgression.calculateGain(1.0, 1.5, true, true, true, true, false));
        assertThrows(IllegalArgumentException.class,
                () -> SpeedPotentialProgression.calculateGain(-1.0, 0.5, true, true, true, true, false));
    }

    @Test
    void potentialIsCappedOnlyWhenAMaximumIsSet() {
        // 4.5 + 1.0 = 5.5 is clamped to the 5.0 maximum. A current value already above the
        // maximum, 6.0, is kept rather than lowered, and a maximum of 0 turns the cap off, giving
        // 5.5.
        assertEquals(5.0, SpeedPotentialProgression.calculateNextPotential(4.5, 1.0, 5.0));
        assertEquals(6.0, SpeedPotentialProgression.calculateNextPotential(6.0, 1.0, 5.0));
        assertEquals(5.5, SpeedPotentialProgression.calculateNextPotential(4.5, 1.0, 0.0));
        // Adding MAX_VALUE to MAX_VALUE overflows a double to infinity, yet the expected result
        // stays at MAX_VALUE. A NaN gain is refused rather than carried through.
        assertEquals(Double.MAX_VALUE,
                SpeedPotentialProgression.calculateNextPotential(Double.MAX_VALUE, Double.MAX_VALUE, 0.0));
        assertThrows(IllegalArgumentException.class,
                () -> SpeedPotentialProgression.calculateNextPotential(1.0, Double.NaN, 0.0));
    }
}
