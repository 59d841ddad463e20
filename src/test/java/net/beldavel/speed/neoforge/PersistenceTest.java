/*
 * Tests the speedster save file across restarts of one shared game. It covers an out-of-range
 * initial potential in the config, a schema 1 save loaded from the legacy nested path, a schema 2
 * save at the canonical path (both rewritten as schema 3), and a schema 9 save that is refused
 * without being overwritten. Tests run in order, and each starts from the file and game state the
 * previous one left. writeSave builds the layout fed in: a root tag with DataVersion and a data
 * compound holding SchemaVersion and a Speedsters list.
 */
package net.beldavel.speed.neoforge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** speed_speedsters.dat across restarts, old schemas, refused files, and a bad server config value. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest {
    /**
     * The offline account UUID is the name-based UUID of "OfflinePlayer:" plus the name, so saved
     * entries carrying it attach to Dev.
     */
    private static final UUID DEV = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));

    @TempDir
    static Path folder;
    static TestGame test;
    static Path canonical;

    @BeforeAll
    static void start() throws IOException {
        Files.createDirectories(folder.resolve("config"));
        // -1 is refused as an initial potential, and the first test sees the default 3.0 instead.
        Files.writeString(folder.resolve("config/speed-server.toml"), "[speedForce]\ninitialSpeedPotential = -1\n");
        test = new TestGame(folder);
        test.game.start();
        canonical = folder.resolve("world/data/speed_speedsters.dat");
    }

    private static void writeSave(Path file, int schemaVersion, CompoundTag speedster) throws IOException {
        CompoundTag data = new CompoundTag();
        data.putInt("SchemaVersion", schemaVersion);
        ListTag list = new ListTag();
        // Every entry is given Dev's account id as an int array, so the loaded entry is matched to
        // Dev.
        speedster.put("AccountUuid", new IntArrayTag(UUIDUtil.uuidToIntArray(DEV)));
        list.add(speedster);
        data.put("Speedsters", list);
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        // Stamped with the current DataVersion and gzip-compressed, in the same form as the game's
        // own saved data.
        root.putInt("DataVersion", SavedDataStorage.DATA_VERSION);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
    }

    private static CompoundTag savedData() throws IOException {
        // A missing data compound yields an empty tag, so getIntOr then returns the -1 fallback.
        return NbtIo.readCompressed(canonical).getCompoundOrEmpty("data");
    }

    @Test
    @Order(1)
    void stateSurvivesARestartAndABadConfigValueFallsBackToTheDefault() throws IOException {
        assertTrue(test.run("/speed status").endsWith("speedForce=locked, potential=3.0000"));
        test.run("/speed force unlock");
        test.run("/speed potential set 7");
        // After the restart, unlocked and potential 7 must be read back from disk.
        test.game.restart();

        assertTrue(test.run("/speed status").contains("speedForce=unlocked, potential=7.0000"));
        assertEquals(3, savedData().getIntOr("SchemaVersion", -1));
        // Saving writes only the canonical path, never the legacy nested one.
        assertFalse(Files.exists(folder.resolve("world/data/speed/speed_speedsters.dat")));
    }

    @Test
    @Order(2)
    void aVersionOneSaveAtTheLegacyPathIsMigratedAndUpgraded() throws IOException {
        // Stopped first so the running game is done with the canonical file before it is deleted,
        // leaving only the legacy file for the next start.
        test.game.stop();
        Files.delete(canonical);
        CompoundTag speedster = new CompoundTag();
        speedster.putDouble("SpeedPotential", 6.5);
        // A schema 1 entry has a SelectedMode string and no flags; WARP loads as both
        // BaseSpeedEnabled and ManualWarpEnabled true, and the entry comes back unlocked although
        // it had no unlock field.
        speedster.putString("SelectedMode", "WARP");
        speedster.putDouble("TargetPower", 0.5);
        writeSave(folder.resolve("world/data/speed/speed_speedsters.dat"), 1, speedster);
        test.game.restart();
        // Two ticks let the loaded state take effect before status is read.
        test.game.tick(2);

        String status = test.run("/speed status");
        assertTrue(status.contains("effectiveMode=WARP") && status.contains("potential=6.5000")
                && status.contains("targetPower=0.5"), status);
        // Stopping writes the upgraded file, which is then read back as schema 3.
        test.game.stop();
        assertEquals(3, savedData().getIntOr("SchemaVersion", -1));
        CompoundTag entry = ((ListTag) savedData().get("Speedsters")).getCompoundOrEmpty(0);
        assertEquals(true, entry.getBoolean("BaseSpeedEnabled").orElseThrow());
        assertEquals(true, entry.getBoolean("ManualWarpEnabled").orElseThrow());
        assertEquals(true, entry.getBoolean("SpeedForceUnlocked").orElseThrow());
    }

    @Test
    @Order(3)
    void aVersionTwoSaveKeepsItsModeFlags() throws IOException {
        CompoundTag speedster = new CompoundTag();
        speedster.putDouble("SpeedPotential", 5.0);
        speedster.putBoolean("BaseSpeedEnabled", true);
        speedster.putBoolean("ManualWarpEnabled", false);
        // A TargetPower of -3.0 loads clamped to 0.0, and base speed without manual warp gives
        // effectiveMode SPEED.
        speedster.putDouble("TargetPower", -3.0);
        writeSave(canonical, 2, speedster);
        test.game.restart();
        test.game.tick(2);

        String status = test.run("/speed status");
        assertTrue(status.contains("effectiveMode=SPEED") && status.contains("targetPower=0.0"), status);
    }

    @Test
    @Order(4)
    void anUnsupportedSaveIsRefusedAndNotOverwritten() throws IOException {
        test.game.stop();
        writeSave(canonical, 9, new CompoundTag());
        // The exact bytes are kept so the file can be shown untouched after the refused run.
        byte[] before = Files.readAllBytes(canonical);
        test.game.restart();

        assertTrue(test.run("/speed status").contains("Unsupported Speed save schema version 9"));
        // While the save is refused, ticking the game throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> test.game.tick(1));
        test.game.stop();
        assertArrayEquals(before, Files.readAllBytes(canonical));
    }
}
