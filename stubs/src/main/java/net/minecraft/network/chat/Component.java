// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal text, or a translation key
// resolved from the assets/<namespace>/lang/en_us.json files on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        // String.format also takes specifiers other than %s and throws on a malformed one, while
        // vanilla's own parser handles only %s, %n$s and %%.
        return String.format(translations().getOrDefault(key, key), args);
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> translations() {
        if (language == null) {
            language = new HashMap<>();
            try {
                Enumeration<URL> roots = Component.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    // Reads en_us files from directories only, not from jar entries; vanilla loads
                    // the selected language through its resource manager.
                    if ("file".equals(root.getProtocol())) {
                        try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                            namespaces.map(namespace -> namespace.resolve("lang/en_us.json"))
                                    .filter(Files::isRegularFile).forEach(Component::load);
                        }
                    }
                }
            } catch (IOException | URISyntaxException exception) {
                throw new IllegalStateException("Could not read the language files", exception);
            }
        }
        return language;
    }

    private static void load(Path file) {
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + file, exception);
        }
    }
}
