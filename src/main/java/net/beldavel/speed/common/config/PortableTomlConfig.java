/*
 * Parses a small config document into a flat, insertion-ordered map from section.key to the raw
 * value text. If the file does not exist, it is first written from the default document. If
 * reading fails, the default document is parsed in its place. The typed getters read only the map
 * that load returns, so load must run first. They return the fallback silently when a key is
 * absent, and warn through the sink when a value is malformed or out of range.
 */
package net.beldavel.speed.common.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Reads the small TOML subset of the Speed config files: {@code [section]} headers,
 * {@code key = value} lines, {@code #} comments and blank lines. Values are keyed
 * {@code section.key}. Problems are reported as warnings; loading never fails.
 */
public final class PortableTomlConfig {

    private PortableTomlConfig() {
    }

    public static Map<String, String> load(Path path, String defaultDocument, Consumer<String> warningSink) {
        List<String> lines;
        try {
            // A missing file is created from the default text so there is something to edit; a
            // failed write throws into the catch below, where the same text is parsed from memory
            // instead.
            if (Files.notExists(path)) {
                if (path.getParent() != null) {
                    Files.createDirectories(path.getParent());
                }
                Files.writeString(path, defaultDocument, StandardCharsets.UTF_8);
            }
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException exception) {
            // The default document then goes through the same parsing loop, so callers still get
            // every default key.
            warningSink.accept("Could not read " + path + " (" + exception.getMessage() + "); using defaults");
            lines = defaultDocument.lines().toList();
        }

        Map<String, String> values = new LinkedHashMap<>();
        String section = "";
        for (int index = 0; index < lines.size(); index++) {
            // Everything from the first # on is cut before any other check, so no value can
            // contain a # character.
            String line = stripComment(lines.get(index)).strip();
            if (line.isEmpty()) {
                continue;
            }
            // A header such as "[ audio ]" sets the section to "audio" for the keys after it, and
            // "[]" goes back to bare keys.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip();
                continue;
            }
            int equals = line.indexOf('=');
            // A line with no '=', or with nothing before it, is skipped with a warning that gives
            // its 1-based line number.
            String key = equals < 0 ? "" : line.substring(0, equals).strip();
            if (key.isEmpty()) {
                warningSink.accept(path + " line " + (index + 1) + " is not 'key = value': " + line);
                continue;
            }
            // Only the first '=' splits, so "x = a = b" stores "a = b" under x, quotes are kept as
            // written, and a repeated key overwrites the earlier value but keeps its original
            // position in the map.
            values.put(section.isEmpty() ? key : section + "." + key, line.substring(equals + 1).strip());
        }
        return values;
    }

    public static boolean booleanValue(Map<String, String> values, String key, boolean fallback,
                                       Consumer<String> warningSink) {
        String raw = values.get(key);
        if (raw == null) {
            return fallback;
        }
        // Matching ignores case and uses a fixed locale, so "TRUE" and "False" are both accepted.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            default -> {
                warningSink.accept("Invalid boolean for " + key + ": " + raw + "; using " + fallback);
                yield fallback;
            }
        };
    }

    public static double doubleValue(Map<String, String> values, String key, double fallback, double min,
                                     double max, Consumer<String> warningSink) {
        String raw = values.get(key);
        if (raw == null) {
            return fallback;
        }
        try {
            // Underscores are removed first, so "1_000" reads as 1000. NaN and infinities parse
            // but fail the finiteness test, and both bounds are inclusive.
            double value = Double.parseDouble(raw.replace("_", ""));
            if (Double.isFinite(value) && value >= min && value <= max) {
                return value;
            }
            warningSink.accept("Out-of-range value for " + key + ": " + raw + "; using " + fallback);
        } catch (NumberFormatException exception) {
            warningSink.accept("Invalid number for " + key + ": " + raw + "; using " + fallback);
        }
        return fallback;
    }

    private static String stripComment(String line) {
        int comment = line.indexOf('#');
        return comment < 0 ? line : line.substring(0, comment);
    }
}
