/*
 * Holds five client visual and audio toggles read from a TOML-style file. load passes the path and
 * DEFAULT_DOCUMENT to PortableTomlConfig.load, which returns a map keyed as section.key. It then
 * reads each toggle with booleanValue, falling back to the matching DEFAULTS field and sending
 * warnings to warningSink.
 */
package net.beldavel.speed.common.config;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

public record SpeedClientSettings(boolean showOwnAirEffects,
                                  boolean showOtherPlayersAirEffects,
                                  boolean aerodynamicSoundEnabled,
                                  boolean sonicBoomEnabled,
                                  boolean temporalPitchEnabled) {

    public static final SpeedClientSettings DEFAULTS =
            new SpeedClientSettings(true, true, true, true, true);

    /**
     * Each value here equals the matching DEFAULTS field, and each section and key pair is one
     * that load reads.
     */
    private static final String DEFAULT_DOCUMENT = """
            # Speed client configuration. Shared by Fabric, Forge and NeoForge.
            [visuals]
            showOwnAirEffects = true
            showOtherPlayersAirEffects = true

            [audio]
            aerodynamicSoundEnabled = true
            sonicBoomEnabled = true
            temporalPitchEnabled = true
            """;

    public static SpeedClientSettings load(Path path, Consumer<String> warningSink) {
        Map<String, String> values = PortableTomlConfig.load(path, DEFAULT_DOCUMENT, warningSink);

        // Argument order must follow the record components; all five are booleans, so a swap would
        // still compile.
        return new SpeedClientSettings(
                bool(values, "visuals.showOwnAirEffects", DEFAULTS.showOwnAirEffects, warningSink),
                bool(values, "visuals.showOtherPlayersAirEffects",
                        DEFAULTS.showOtherPlayersAirEffects, warningSink),
                bool(values, "audio.aerodynamicSoundEnabled",
                        DEFAULTS.aerodynamicSoundEnabled, warningSink),
                bool(values, "audio.sonicBoomEnabled", DEFAULTS.sonicBoomEnabled, warningSink),
                bool(values, "audio.temporalPitchEnabled",
                        DEFAULTS.temporalPitchEnabled, warningSink));
    }

    /**
     * Wrapper that keeps the five reads in load short.
     */
    private static boolean bool(
            Map<String, String> values,
            String key,
            boolean fallback,
            Consumer<String> warningSink
    ) {
        return PortableTomlConfig.booleanValue(values, key, fallback, warningSink);
    }
}
