/*
 * Checks how the server and client settings files load: missing files are created with defaults
 * and read back, a hand edit is honoured, bad values and malformed lines each yield a warning and
 * fall back, and a path that cannot be read as a file gives the defaults with one warning.
 */
package net.beldavel.speed.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeedSettingsTest {
    @TempDir
    Path folder;

    @Test
    void missingFilesAreWrittenWithDefaultsAndReadBack() throws IOException {
        List<String> warnings = new ArrayList<>();
        Path server = folder.resolve("config/speed-server.toml");
        Path client = folder.resolve("config/speed-client.toml");

        // Loading a missing file returns the defaults and, as the next assertion shows, writes
        // them out.
        assertEquals(SpeedServerSettings.DEFAULTS, SpeedServerSettings.load(server, warnings::add));
        assertEquals(SpeedClientSettings.DEFAULTS, SpeedClientSettings.load(client, warnings::add));
        assertTrue(Files.readString(server).contains("blocksPerSpeedPotential = 1200000.0"));

        Files.writeString(client, Files.readString(client).replace("sonicBoomEnabled = true", "sonicBoomEnabled = false"));
        assertFalse(SpeedClientSettings.load(client, warnings::add).sonicBoomEnabled());
        assertEquals(List.of(), warnings);
    }

    @Test
    void badValuesAndLinesAreWarnedAndReplaced() throws IOException {
        Path server = folder.resolve("speed-server.toml");
        Files.writeString(server, """
                [speedForce]
                initialSpeedPotential = -1   # negative
                initialAcceleration = fast
                this line is wrong
                [progression]
                enabledProgression = maybe
                blocksPerSpeedPotential = 0
                maximumSpeedPotential = 12.5
                """);
        List<String> warnings = new ArrayList<>();

        SpeedServerSettings settings = SpeedServerSettings.load(server, warnings::add);

        assertEquals(new SpeedServerSettings(3.0, 5.0, 5.0, true, 1_200_000.0, 12.5), settings);
        // Five warnings: one for the malformed line and one for each of the four rejected values,
        // with the line warning first.
        assertEquals(5, warnings.size());
        assertTrue(warnings.get(1).contains("speedForce.initialSpeedPotential") && warnings.get(1).contains("3.0"));
        assertTrue(warnings.get(0).contains("line 4"));
    }

    @Test
    void anUnreadableFileFallsBackToDefaults() throws IOException {
        // A directory at the file's path makes the read fail.
        Path directory = Files.createDirectories(folder.resolve("speed-client.toml"));
        List<String> warnings = new ArrayList<>();
        assertEquals(SpeedClientSettings.DEFAULTS, SpeedClientSettings.load(directory, warnings::add));
        assertEquals(1, warnings.size());
    }
}
