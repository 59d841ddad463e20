// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDirectory = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Set by the loader before mods are constructed. */
    public static void setGameDirectory(Path gameDirectory) {
        FMLPaths.gameDirectory = gameDirectory;
    }

    public Path get() {
        return relative.isEmpty() ? gameDirectory : gameDirectory.resolve(relative);
    }
}
