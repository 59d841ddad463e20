/*
 * Drives the NeoForge client through one shared game in a fixed order, each test building on what
 * the previous one left: key bindings and the render pipeline are registered, an old warp binding
 * is moved, the keys switch modes and the wheel sets the target power, walking in speed mode
 * sprints and draws streaks and the HUD, crossing the sound barrier booms while wind loops and
 * footsteps go silent, warp lowers sound pitch, and another speedster draws streaks. Several tests
 * undo what they changed, such as the target power or the selected mode, before the next one runs.
 */
package net.beldavel.speed.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge client in the stand-in game: keys, automatic sprint, HUD, air effects and audio. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NeoForgeClientTest {
    private static final NeoForgeTemporalController CONTROLLER = NeoForgeTemporalController.INSTANCE;

    @TempDir
    static Path folder;
    static TestGame test;

    @BeforeAll
    static void start() throws IOException {
        // Seeds options.txt with the warp key on F7 before the game reads it, which the first test
        // expects to see moved.
        Files.writeString(folder.resolve("options.txt"), "key_key.speed.toggle_warp:key.keyboard.f7\n");
        test = new TestGame(folder);
        test.game.start();
        test.run("/speed force unlock");
        // Unlocks the speed force and sets potential 10 once for the whole class; later tests rely
        // on it.
        test.run("/speed potential set 10");
    }

    private static KeyMapping mapping(String name) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        // Failing with the name shows which binding was not registered.
        throw new AssertionError(name);
    }

    private static SpeedMode selectedMode() {
        return CONTROLLER.getState(test.game.dev()).getSelectedMode();
    }

    /** Renders a frame and returns what it showed. */
    private static List<String> frame() throws IOException {
        int from = test.shown.size();
        test.game.frame(folder.resolve("frame.png"));
        // Copied because subList is only a view of the live list, which later frames keep growing.
        return List.copyOf(test.shown.subList(from, test.shown.size()));
    }

    private static List<String> sounds(String name) throws IOException {
        int from = test.shown.size();
        test.game.sounds(folder.resolve(name));
        // Clearing the history makes the next call report only sounds played after this one.
        Minecraft.getInstance().getSoundManager().clearHistory();
        return List.copyOf(test.shown.subList(from, test.shown.size()));
    }

    @Test
    @Order(1)
    void startRegistersKeysAndThePipelineAndMigratesAnOldWarpKey() throws IOException {
        assertTrue(Files.exists(folder.resolve("config/speed-client.toml")));
        assertEquals("key.keyboard.z", mapping("key.speed.toggle_speed").saveString());
        assertEquals("key.keyboard.c", mapping("key.speed.adjust_target").saveString());
        assertEquals("key.keyboard.f7", mapping("key.speed.toggle_warp").saveString());
        assertTrue(RenderPipelines.getStaticPipelines().stream()
                .anyMatch(pipeline -> pipeline.getLocation().equals(Identifier.fromNamespaceAndPath("speed", "pipeline/air_distortion"))));

        test.game.tick(1);
        // After one tick the warp binding has moved from F7 to X, the hotbar activator is unbound,
        // and the change is saved to options.txt.
        assertEquals("key.keyboard.x", mapping("key.speed.toggle_warp").saveString());
        assertEquals("key.keyboard.unknown", Minecraft.getInstance().options.keyLoadHotbarActivator.saveString());
        assertTrue(Files.readString(folder.resolve("options.txt")).contains("key_key.speed.toggle_warp:key.keyboard.x"));
    }

    @Test
    @Order(2)
    void keysToggleModesAndTheWheelAdjustsTheTargetPower() {
        test.game.key("toggle_speed");
        test.game.tick(2);
        assertEquals(SpeedMode.SPEED, selectedMode());
        test.game.key("toggle_warp");
        test.game.tick(2);
        assertEquals(SpeedMode.WARP, selectedMode());
        test.game.key("toggle_warp");
        test.game.tick(2);
        assertEquals(SpeedMode.SPEED, selectedMode());

        // Without adjust_target held the wheel is not consumed, so scroll returns false.
        assertFalse(test.game.scroll(-1.0));
        test.game.hold("adjust_target", true);
        assertTrue(test.game.scroll(-1.0));
        assertTrue(test.game.scroll(-1.0));
        test.game.hold("adjust_target", false);
        test.game.tick(2);
        // Two notches give 0.9, 0.05 each from 1.0; the command below restores 1 for later tests.
        assertEquals(0.9, CONTROLLER.getState(test.game.dev()).getTargetPower(), 1.0e-9);
        test.run("/speed power 1");
    }

    @Test
    @Order(3)
    void speedModeSprintsByItselfWhileWalkingAndTheHudAndStreaksShow() throws IOException {
        test.game.walk(true);
        test.game.tick(3);
        // Only walking is set; sprinting must come from speed mode itself.
        assertTrue(test.game.localPlayer().isSprinting());
        test.game.tick(15);
        List<String> running = frame();
        assertTrue(running.stream().anyMatch(line -> line.startsWith("render type speed_air_distortion drew")), running.toString());
        assertTrue(running.stream().anyMatch(line -> line.contains("\"SPEED\"")), running.toString());
        assertTrue(running.stream().anyMatch(line -> line.contains("km/h\"")), running.toString());

        test.game.key("toggle_speed");
        test.game.tick(3);
        assertFalse(test.game.localPlayer().isSprinting());
        test.game.walk(false);
        test.game.tick(40);
        // After speed mode is off and 40 idle ticks, no render type or gui line may remain.
        List<String> standing = frame();
        assertTrue(standing.stream().noneMatch(line -> line.startsWith("render type") || line.startsWith("gui")), standing.toString());
    }

    @Test
    @Order(4)
    void theSoundBarrierBoomsAndMutesFootstepsWhileWindLoops() throws IOException {
        // Flushes the sound history so the dump below holds only this run's sounds.
        sounds("before");
        test.game.key("toggle_speed");
        test.game.walk(true);
        test.game.tick(60);
        List<String> lines = sounds("running");
        assertTrue(lines.stream().anyMatch(line -> line.contains("aerodynamic_noise") && line.contains("looping=true")), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.contains("block.stone.step not started (silent)")), lines.toString());
        String boom = lines.stream().filter(line -> line.contains("generated/sonic_boom")).findFirst().orElseThrow();
        // The file name follows file= in the boom's line.
        Path wav = folder.resolve("running").resolve(boom.substring(boom.indexOf("file=") + 5));
        // Skips the standard 44-byte WAV header and reads 16-bit little-endian samples.
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(wav), 44, (int) Files.size(wav) - 44).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (samples.remaining() >= 2) {
            peak = Math.max(peak, Math.abs(samples.getShort()));
        }
        assertTrue(peak > 1000, "peak " + peak);
        // Stops walking and leaves speed mode, with 40 ticks to settle, before warp is tested.
        test.game.walk(false);
        test.game.key("toggle_speed");
        test.game.tick(40);
    }

    @Test
    @Order(5)
    void warpLowersThePitchOfVanillaSounds() throws IOException {
        test.run("/speed potential set 6");
        test.run("/speed warp on");
        test.game.walk(true);
        test.game.tick(60);
        test.game.walk(false);
        List<String> steps = sounds("warp").stream().filter(line -> line.contains("block.stone.step pitch=")).toList();
        assertFalse(steps.isEmpty());
        // Takes the pitch number from the latest footstep line.
        double pitch = Double.parseDouble(steps.getLast().replaceAll(".*pitch=([0-9.]+).*", "$1"));
        assertTrue(pitch < 0.8, steps.toString());
        test.run("/speed warp off");
        test.game.tick(40);
    }

    @Test
    @Order(6)
    void anotherSpeedsterRunningNearbyLeavesStreaks() throws IOException {
        // Alex joins 4 blocks along X at the same Z, so he is right beside the dev player.
        test.game.join("Alex", test.game.dev().getX() + 4.0, test.game.dev().getZ());
        ServerPlayer alex = test.game.server().getPlayerList().getPlayerByName("Alex");
        test.run("/speed force unlock Alex");
        CONTROLLER.setSpeedMode(alex, true);
        test.game.tick(2);
        // Speed mode alone, while standing still, must draw no streaks.
        assertTrue(frame().stream().noneMatch(line -> line.startsWith("render type")));
        // Forward input plus sprinting makes Alex run, which must draw the distortion.
        alex.zza = 1.0F;
        alex.setSprinting(true);
        test.game.tick(20);
        List<String> shown = frame();
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("render type speed_air_distortion drew")), shown.toString());
    }
}
