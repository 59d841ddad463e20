/*
 * Drives one shared game through ordered server-side scenarios: startup config and registrations,
 * command permissions and argument checks, step-up movement in speed mode, a full-power sonic
 * boom, and warp field sync. All tests use the static TestGame started once, so each inherits the
 * state left by the one before. Dev ends test 2 unlocked with potential 10, and walking and
 * sprinting set in test 3 are still on in test 4. Payloads that reach Dev's client are recorded
 * from the start, so assertions read the latest PlayerSpeedStatePayload, SonicBoomPayload or
 * TemporalFieldsPayload.
 */
package net.beldavel.speed.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.beldavel.speed.neoforge.server.diagnostics.SpeedRecipeDiagnostics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge mod in the stand-in game, server side: start, commands, runtime, sync and sonic boom. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NeoForgeServerTest {
    @TempDir
    static Path folder;
    static TestGame test;

    @BeforeAll
    static void start() {
        // Recording starts before any test, so the single boom counted in test 4 covers every
        // payload since startup.
        test = new TestGame(folder).startRecordingPayloads();
    }

    @Test
    @Order(1)
    void startWritesTheConfigAndRegistersTheItemAndRecipe() throws IOException {
        // The config written on first start carries initialSpeedPotential = 3.0, which is why the
        // first status shows potential=3.0000.
        assertTrue(Files.readString(folder.resolve("config/speed-server.toml")).contains("initialSpeedPotential = 3.0"));
        assertTrue(test.shown.contains("Items: [speed:charged_lightning_rod]"));
        assertTrue(test.shown.contains("Creative tab minecraft:tools_and_utilities: speed:charged_lightning_rod"));
        assertTrue(SpeedRecipeDiagnostics.chargedLightningRodLoaded(test.game.server()));
    }

    @Test
    @Order(2)
    void commandsNeedAnUnlockedForceAnAdminAndValidValues() {
        // A fresh player starts locked at the config default, and turning speed on is refused
        // until the force is unlocked.
        assertEquals("[chat to Dev] speedForce=locked, potential=3.0000", test.run("/speed status"));
        assertEquals("[chat to Dev] Your Speed Force is locked.", test.run("/speed on"));
        assertTrue(test.run("/speed force unlock").endsWith("Unlocked Speed Force for 1 player(s)"));
        // Power is parsed as a double capped at 1.0, so 2.0 fails at argument parsing before any
        // state changes.
        assertTrue(test.run("/speed power 2").contains("Double must not be more than 1.0, found 2.0"));
        assertTrue(test.run("/speed potential set x").contains("Expected double"));
        // Set replaces the value; Dev keeps potential 10 into the later tests.
        assertTrue(test.run("/speed potential set 10").endsWith("Dev speed potential: 10.0000"));

        test.game.join("Alex", 40, 40);
        // Alex joins at the default 3.0, and add 1 gives 4.0000, so add is relative and touches
        // only the named player.
        assertTrue(test.run("/speed potential add 1 Alex").endsWith("Alex speed potential: 4.0000"));
        assertTrue(test.run("/speed potential 0.5 @a").contains("Unknown or incomplete command"));
        assertTrue(test.run("/speed force unlock Nobody").contains("No player was found"));
        // Two players match @a, and the reported count of 1 matches Dev, the only one unlocked at
        // this point.
        assertTrue(test.run("/speed force lock @a").endsWith("Locked Speed Force for 1 player(s)"));
        test.game.logout("Alex");

        test.game.op(0);
        assertTrue(test.run("/speed force unlock").contains("Unknown or incomplete command"));
        assertTrue(test.run("/speed status").contains("speedForce=locked"));
        test.game.op(4);
        test.run("/speed force unlock");
    }

    @Test
    @Order(3)
    void speedModeStepsUpOntoBlocksAndFollowsTheGroundDown() {
        test.run("/speed on");
        // Power 0 keeps speed mode at its lowest level so the step onto the block and back down
        // can be checked tick by tick.
        test.run("/speed power 0");
        // Builds a row of stone at y=0 from z=3 to z=6: a one-block step up and, after it, a drop
        // back to the ground.
        for (int z = 3; z <= 6; z++) {
            test.game.block(0, 0, z, "stone");
        }
        test.game.walk(true);
        test.game.sprint(true);
        ServerPlayer dev = test.game.dev();
        boolean climbed = false;
        // Runs at most 60 ticks or until z reaches 12; on every tick Dev must be on the ground
        // (y=0) or on top of the stone (y=1), never in mid-air.
        for (int i = 0; i < 60 && dev.getZ() < 12.0; i++) {
            test.game.tick(1);
            climbed |= dev.getY() == 1.0;
            assertTrue(dev.getY() == 0.0 || dev.getY() == 1.0, "floating at y=" + dev.getY());
        }
        assertTrue(climbed);
        assertEquals(0.0, dev.getY());
        assertTrue(dev.getZ() >= 12.0);
        // Step height is 1.0 at power 0; the next test expects 2.0 at full power and 0.6 once
        // speed is off.
        assertEquals(1.0, dev.getAttributeValue(Attributes.STEP_HEIGHT));
    }

    @Test
    @Order(4)
    void fullPowerCrossesTheSoundBarrierWithABoom() {
        test.run("/speed power 1");
        // Sixty ticks at power 1 give the speed time to ramp past 600 km/h.
        test.game.tick(60);
        PlayerSpeedStatePayload state = test.last(PlayerSpeedStatePayload.class);
        assertEquals(SpeedMode.SPEED, state.selectedMode());
        assertTrue(state.currentSpeedKmh() > 600.0);
        assertTrue(test.game.dev().getAttributeValue(Attributes.MOVEMENT_SPEED) > 1.0);
        assertEquals(2.0, test.game.dev().getAttributeValue(Attributes.STEP_HEIGHT));

        SonicBoomPayload boom = test.last(SonicBoomPayload.class);
        assertEquals(test.game.dev().getUUID(), boom.ownerUuid());
        // The boom must report more than 600 × 1.09 = 654 km/h.
        assertTrue(boom.speedKmh() > 600.0 * 1.09);
        // Exactly one boom arrives, although Dev stays above the threshold for many ticks.
        assertEquals(1, test.received(SonicBoomPayload.class).size());

        test.game.walk(false);
        test.run("/speed off");
        test.game.tick(20);
        assertEquals(SpeedMode.OFF, test.last(PlayerSpeedStatePayload.class).selectedMode());
        // Turning off restores the base values 0.1 for movement speed and 0.6 for step height.
        assertEquals(0.1, test.game.dev().getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9);
        assertEquals(0.6, test.game.dev().getAttributeValue(Attributes.STEP_HEIGHT), 1.0e-9);
    }

    @Test
    @Order(5)
    void warpSendsItsFieldToTheClient() {
        test.run("/speed warp on");
        test.game.tick(40);
        String status = test.run("/speed status");
        assertTrue(status.contains("effectiveMode=WARP"), status);
        TemporalFieldsPayload.Field field = test.last(TemporalFieldsPayload.class).fields().getFirst();
        assertEquals(test.game.dev().getUUID(), field.ownerUuid());
        assertTrue(field.fieldRate() < 1.0 && field.radius() > 32.0);
        // Status prints fieldRate in the same Double.toString form as the payload value, so a
        // plain substring check matches.
        assertTrue(status.contains("fieldRate=" + field.fieldRate()));
        PlayerSpeedStatePayload state = test.last(PlayerSpeedStatePayload.class);
        assertTrue(state.warpActive() && state.temporalRate() < 1.0);
        // With Dev not walking, the reported movement speed during warp is exactly 20.0 km/h.
        assertEquals(20.0, state.movementSpeedKmh());
    }
}
