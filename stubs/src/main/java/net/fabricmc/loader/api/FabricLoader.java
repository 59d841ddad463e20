// Stand-in for Fabric's net.fabricmc.loader.api.FabricLoader: the game's folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the loader before entrypoints run. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Fabric also creates this folder; this stub never does.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
