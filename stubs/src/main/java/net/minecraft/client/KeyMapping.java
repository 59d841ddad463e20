// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named binding to a key, with its click
// count and down state, pressed by the stand-in game through the bound key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public String saveString() {
        return key.getName();
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A press of a physical key: every mapping bound to it is clicked. */
    public static void click(InputConstants.Key key) {
        ALL.stream().filter(mapping -> mapping.key == key && key != InputConstants.UNKNOWN)
                .forEach(mapping -> mapping.clickCount++);
    }

    public static void set(InputConstants.Key key, boolean down) {
        ALL.stream().filter(mapping -> mapping.key == key && key != InputConstants.UNKNOWN)
                .forEach(mapping -> mapping.down = down);
    }

    /** Rebuilds vanilla's key lookup after bindings changed; the stand-in looks keys up on each press. */
    public static void resetMapping() {
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
