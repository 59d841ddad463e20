// Stand-in for Minecraft's net.minecraft.client.Options: the key mappings and options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Holds only five movement and creative key mappings and hideGui, while Minecraft's Options holds
 * every client option and binding.
 */
public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category CREATIVE = KeyMapping.Category.register(Identifier.withDefaultNamespace("creative"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, InputConstants.KEY_W, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, InputConstants.KEY_S, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, InputConstants.KEY_LCONTROL, MOVEMENT);
    public final KeyMapping keySaveHotbarActivator = new KeyMapping("key.saveToolbarActivator", InputConstants.Type.KEYSYM, InputConstants.KEY_C, CREATIVE);
    public final KeyMapping keyLoadHotbarActivator = new KeyMapping("key.loadToolbarActivator", InputConstants.Type.KEYSYM, InputConstants.KEY_X, CREATIVE);
    public KeyMapping[] keyMappings = {keyUp, keyDown, keySprint, keySaveHotbarActivator, keyLoadHotbarActivator};
    public boolean hideGui;
    private final Path file;

    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
    }

    public void addKeyMapping(KeyMapping mapping) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
    }

    /** Applies the saved bindings ({@code key_<name>:<key>} lines). */
    public void load() {
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    int colon = line.indexOf(':');
                    for (KeyMapping mapping : keyMappings) {
                        if (colon > 0 && line.substring(0, colon).equals("key_" + mapping.getName())) {
                            mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            // Minecraft logs a failure to read options.txt and goes on; this stub throws.
            throw new UncheckedIOException(exception);
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException exception) {
            // Minecraft logs a failed save and goes on; this stub throws.
            throw new UncheckedIOException(exception);
        }
    }
}
