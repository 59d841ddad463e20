/*
 * Fills a TemporalFieldRegistry by hand, runs one TemporalRuntime tick with the default config and
 * then reads each entry's own rate. Mob fields, entity runtimes and speedster runtimes all go in
 * as TemporalField. The tests show which sources slow which targets: a target must be in the same
 * dimension and within reach, and a player's field counts only while that player warps.
 */
package net.beldavel.speed.server.temporal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.server.runtime.EntityRuntime;
import net.beldavel.speed.server.runtime.TemporalField;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterState;

import org.junit.jupiter.api.Test;

class TemporalRuntimeTest {
    private static final String OVERWORLD = "minecraft:overworld";

    @Test
    void mobFieldsSlowMobsButNotPlayersOrOtherDimensions() {
        TemporalFieldRegistry registry = new TemporalFieldRegistry();
        // A mob field at the origin with rate 0.5 and reach 10.
        TemporalField mobField = new TemporalField(UUID.randomUUID(), OVERWORLD, 0.0, 0.0, 0.0, 0.5, 10.0);
        EntityRuntime neighbour = new EntityRuntime(UUID.randomUUID(), 1.0, 0.0, 0.0, OVERWORLD);
        EntityRuntime elsewhere = new EntityRuntime(UUID.randomUUID(), 1.0, 0.0, 0.0, "minecraft:the_nether");
        // At x = 11 this entity lies past the reach of 10, and the nether one is in another
        // dimension, so both keep rate 1.
        EntityRuntime outside = new EntityRuntime(UUID.randomUUID(), 11.0, 0.0, 0.0, OVERWORLD);
        SpeedsterRuntime player = new SpeedsterRuntime(UUID.randomUUID(), 1.0, 0.0, 0.0, OVERWORLD);
        for (TemporalField field : new TemporalField[] {mobField, neighbour, elsewhere, outside, player}) {
            registry.put(field);
        }

        new TemporalRuntime(registry).tick(TemporalConfig.DEFAULT);

        // The expected rate raises the field's 0.5 to a falloff power below 1, exp(-0.045) ≈
        // 0.956, which gives about 0.515. A target close to the centre is therefore slowed
        // slightly less than the field's own rate.
        double falloff = Math.exp(-4.5 * 0.01);
        assertEquals(Math.pow(0.5, falloff), neighbour.getOwnRate(), 1.0e-12);
        // The source is not slowed by its own field, and the player keeps rate 1 because mob
        // fields leave players alone.
        assertEquals(1.0, mobField.getOwnRate());
        assertEquals(1.0, elsewhere.getOwnRate());
        assertEquals(1.0, outside.getOwnRate());
        assertEquals(1.0, player.getOwnRate());
    }

    @Test
    void aWarpingPlayerSlowsOtherPlayersAndFieldsCombine() {
        TemporalFieldRegistry registry = new TemporalFieldRegistry();
        SpeedsterRuntime warping = new SpeedsterRuntime(UUID.randomUUID(), 0.0, 0.0, 0.0, OVERWORLD);
        warping.applyModeSelection(new SpeedsterState(warping.getUuid(), 3.0, 5.0, 5.0, false, true, 1.0));
        // Both players get the same field values, but only the first selects warp, through
        // applyModeSelection.
        warping.updateField(0.5, 10.0);
        SpeedsterRuntime idle = new SpeedsterRuntime(UUID.randomUUID(), 0.0, 0.0, 0.0, OVERWORLD);
        idle.updateField(0.5, 10.0);
        SpeedsterRuntime other = new SpeedsterRuntime(UUID.randomUUID(), 0.0, 0.0, 0.0, OVERWORLD);
        TemporalField mobField = new TemporalField(UUID.randomUUID(), OVERWORLD, 0.0, 0.0, 0.0, 0.5, 10.0);
        EntityRuntime mob = new EntityRuntime(UUID.randomUUID(), 0.0, 0.0, 0.0, OVERWORLD);
        for (TemporalField field : new TemporalField[] {warping, idle, other, mobField, mob}) {
            registry.put(field);
        }

        new TemporalRuntime(registry).tick(TemporalConfig.DEFAULT);

        // Only the warping player emits: a field without warp is not active.
        assertEquals(0.5, other.getOwnRate(), 1.0e-12);
        assertEquals(0.5, idle.getOwnRate(), 1.0e-12);
        // The mob sits under both the mob field and the warping player's field, each 0.5 at
        // distance 0, and they combine to 0.5 × 0.5 = 0.25.
        assertEquals(0.25, mob.getOwnRate(), 1.0e-12);
        // The warping player is not slowed by its own field.
        assertEquals(1.0, warping.getOwnRate());
        // The active fields include the mob field, and filtered to players they hold exactly one,
        // because the idle player's field is not active.
        assertTrue(registry.getActiveFields().contains(mobField));
        assertEquals(1, registry.getActiveFields(net.beldavel.speed.server.runtime.types.EntityType.PLAYER).size());
    }
}
