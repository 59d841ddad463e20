/*
 * Holds the server's speed-force starting values and progression settings, read from a TOML-style
 * file. load hands DEFAULT_DOCUMENT and the path to PortableTomlConfig.load, then reads each
 * dotted key with a fallback from DEFAULTS. Every number passes through doubleValue with explicit
 * lower and upper bounds, and problems are reported to warningSink.
 */
package net.beldavel.speed.common.config;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

public record SpeedServerSettings(
        double initialSpeedPotential,
        double initialAcceleration,
        double initialControl,
        boolean progressionEnabled,
        double blocksPerSpeedPotential,
        double maximumSpeedPotential
) {
    public static final SpeedServerSettings DEFAULTS =
            new SpeedServerSettings(3.0, 5.0, 5.0, true, 1_200_000.0, 0.0);

    /**
     * Each value equals the matching DEFAULTS field.
     */
    private static final String DEFAULT_DOCUMENT = """
            # Speed server configuration. Shared by Fabric, Forge and NeoForge.
            [speedForce]
            initialSpeedPotential = 3.0
            initialAcceleration = 5.0
            initialControl = 5.0

            [progression]
            enabledProgression = true
            blocksPerSpeedPotential = 1200000.0
            maximumSpeedPotential = 0.0
            """;

    public static SpeedServerSettings load(Path path, Consumer<String> warningSink) {
        Map<String, String> values = PortableTomlConfig.load(path, DEFAULT_DOCUMENT, warningSink);

        // Argument order follows the record components, and swapping two doubles would not cause a
        // compile error. The progression flag is read from the key enabledProgression rather than
        // progressionEnabled. blocksPerSpeedPotential uses 1.0E-9 as its lower bound so it stays
        // above zero, while the other numbers may be zero.
        return new SpeedServerSettings(
                nonNegative(values, "speedForce.initialSpeedPotential",
                        DEFAULTS.initialSpeedPotential, warningSink),
                nonNegative(values, "speedForce.initialAcceleration",
                        DEFAULTS.initialAcceleration, warningSink),
                nonNegative(values, "speedForce.initialControl",
                        DEFAULTS.initialControl, warningSink),
                PortableTomlConfig.booleanValue(values, "progression.enabledProgression",
                        DEFAULTS.progressionEnabled, warningSink),
                PortableTomlConfig.doubleValue(values, "progression.blocksPerSpeedPotential",
                        DEFAULTS.blocksPerSpeedPotential, 1.0E-9, Double.MAX_VALUE, warningSink),
                nonNegative(values, "progression.maximumSpeedPotential",
                        DEFAULTS.maximumSpeedPotential, warningSink)
        );
    }

    private static double nonNegative(
            Map<String, String> values,
            String key,
            double fallback,
            Consumer<String> warningSink
    ) {
        // Zero up to Double.MAX_VALUE, passed as the bounds to doubleValue.
        return PortableTomlConfig.doubleValue(values, key, fallback, 0.0, Double.MAX_VALUE, warningSink);
    }
}
