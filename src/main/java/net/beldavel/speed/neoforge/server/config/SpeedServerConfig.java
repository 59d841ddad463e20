/*
 * Keeps the server speed settings in one volatile field. It starts at the defaults, and initialize
 * replaces it with values loaded from speed-server.toml in the given directory, sending load
 * warnings to the sink. The static getters read that field, so callers get the defaults until
 * initialize has run.
 */
package net.beldavel.speed.neoforge.server.config;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;

import net.beldavel.speed.common.config.SpeedServerSettings;
import net.beldavel.speed.server.speedster.SpeedsterState;

public final class SpeedServerConfig {
    private static volatile SpeedServerSettings settings = SpeedServerSettings.DEFAULTS;

    private SpeedServerConfig() {
    }

    public static void initialize(Path configDirectory, Consumer<String> warningSink) {
        settings = SpeedServerSettings.load(configDirectory.resolve("speed-server.toml"), warningSink);
    }

    public static SpeedsterState createDefaultState(UUID accountUuid) {
        // Reading the field once into a local means all three starting values come from the same
        // settings object, even if initialize swaps the field during this call.
        SpeedServerSettings current = settings;
        return SpeedsterState.defaults(
                accountUuid,
                current.initialSpeedPotential(),
                current.initialAcceleration(),
                current.initialControl()
        );
    }

    public static boolean progressionEnabled() {
        return settings.progressionEnabled();
    }

    public static double blocksPerSpeedPotential() {
        return settings.blocksPerSpeedPotential();
    }

    public static double maximumSpeedPotential() {
        return settings.maximumSpeedPotential();
    }
}
