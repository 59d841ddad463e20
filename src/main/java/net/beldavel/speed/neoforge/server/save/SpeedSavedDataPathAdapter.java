/*
 * Resolves where the speed saved data file lives inside a data folder and moves an older layout
 * forward. The canonical file sits directly in the folder; the legacy file sits in a speed
 * subfolder. migrateIfNeeded copies the legacy file to the canonical path when only the legacy
 * file exists. It returns the path to read from.
 */
package net.beldavel.speed.neoforge.server.save;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class SpeedSavedDataPathAdapter {
    public static final String ID = "speed_speedsters";

    private static final String NAMESPACE = "speed";

    private SpeedSavedDataPathAdapter() {
    }

    public static boolean isSpeedId(Identifier id) {
        return NAMESPACE.equals(id.getNamespace()) && ID.equals(id.getPath());
    }

    public static Path canonical(Path dataFolder) {
        return dataFolder.resolve(ID + ".dat");
    }

    public static Path legacy(Path dataFolder) {
        return dataFolder.resolve(NAMESPACE).resolve(ID + ".dat");
    }

    public static Path migrateIfNeeded(Path dataFolder, Logger log) {
        Path canonical = canonical(dataFolder);
        Path legacy = legacy(dataFolder);

        // An existing canonical file always wins and is never overwritten by the legacy one. With
        // neither file present, the canonical path is returned.
        if (Files.exists(canonical) || !Files.exists(legacy)) {
            return canonical;
        }

        try {
            // The copy leaves the legacy file in place. If copying fails, reading continues from
            // the legacy path.
            Files.copy(legacy, canonical);
            log.info("Migrated Speed saved data from {} to {}", legacy, canonical);
            return canonical;
        } catch (IOException exception) {
            log.error("Could not migrate Speed saved data from {} to {}", legacy, canonical, exception);
            return legacy;
        }
    }

    public static Path readPath(Path dataFolder, Logger log) {
        return migrateIfNeeded(dataFolder, log);
    }
}
