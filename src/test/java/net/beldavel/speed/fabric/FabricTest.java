/*
 * Starts the mod through its Fabric entrypoints and walks one session end to end: registration
 * output and both config files appear, a command unlocks the player, the toggle key selects speed
 * mode, the wheel lowers the target power, walking sprints, and a rendered frame shows the HUD
 * label and the air distortion.
 */
package net.beldavel.speed.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.TestGame;
import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.beldavel.speed.server.speedster.SpeedsterState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started through fabric.mod.json's entrypoints, driven by Fabric API's events. */
class FabricTest {
    @TempDir
    Path folder;

    @Test
    void theFabricEntrypointsRunCommandsKeysTicksAndTheHud() throws IOException {
        TestGame test = new TestGame(folder, "fabric");
        test.game.start();
        assertTrue(test.shown.contains("Items: [speed:charged_lightning_rod]"));
        assertTrue(test.shown.contains("Creative tab minecraft:tools_and_utilities: speed:charged_lightning_rod"));
        assertTrue(Files.exists(folder.resolve("config/speed-server.toml")));
        assertTrue(Files.exists(folder.resolve("config/speed-client.toml")));

        assertTrue(test.run("/speed force unlock").endsWith("Unlocked Speed Force for 1 player(s)"));
        test.game.key("toggle_speed");
        // A few ticks let the key press reach the server-side state.
        test.game.tick(3);
        SpeedsterState state = NeoForgeTemporalController.INSTANCE.getState(test.game.dev());
        assertEquals(SpeedMode.SPEED, state.getSelectedMode());
        assertTrue(SpeedNeoForgeClient.isSpeedModeActive());

        test.game.hold("adjust_target", true);
        // The NeoForge test reaches 0.9 with two notches, so the single notch here is one 0.05
        // step, leaving 0.95.
        assertTrue(test.game.scroll(-1.0));
        test.game.hold("adjust_target", false);
        test.game.walk(true);
        test.game.tick(20);
        assertEquals(0.95, NeoForgeTemporalController.INSTANCE.getState(test.game.dev()).getTargetPower(), 1.0e-9);
        assertTrue(test.game.localPlayer().isSprinting());

        // Remembers how many lines were already shown so only this frame's own output is joined
        // and searched.
        int from = test.shown.size();
        test.game.frame(folder.resolve("frame.png"));
        String frame = String.join("\n", test.shown.subList(from, test.shown.size()));
        assertTrue(frame.contains("\"SPEED\"") && frame.contains("render type speed_air_distortion drew"), frame);
    }
}
