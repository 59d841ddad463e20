/*
 * Holds the client settings in one volatile static field. It starts at
 * SpeedClientSettings.DEFAULTS until initialize loads speed-client.toml from the given directory.
 * Every getter reads through that field, so a reload is seen as a whole new settings object.
 */
package net.beldavel.speed.neoforge.client.config;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.beldavel.speed.common.config.SpeedClientSettings;

public final class SpeedClientConfig {
    private static volatile SpeedClientSettings settings = SpeedClientSettings.DEFAULTS;

    private SpeedClientConfig() {
    }

    public static void initialize(Path configDirectory, Consumer<String> warningSink) {
        // Replaces the whole settings object at once. Problems found while loading are reported
        // through warningSink.
        settings = SpeedClientSettings.load(configDirectory.resolve("speed-client.toml"), warningSink);
    }

    public static boolean showOwnAirEffects() {
        return settings.showOwnAirEffects();
    }

    public static boolean showOtherPlayersAirEffects() {
        return settings.showOtherPlayersAirEffects();
    }

    public static boolean aerodynamicSoundEnabled() {
        return settings.aerodynamicSoundEnabled();
    }

    public static boolean sonicBoomEnabled() {
        return settings.sonicBoomEnabled();
    }

    public static boolean temporalPitchEnabled() {
        return settings.temporalPitchEnabled();
    }
}
