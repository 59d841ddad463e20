// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: GLFW key codes and their names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    public static final int KEY_A = 65;
    public static final int KEY_C = 67;
    public static final int KEY_D = 68;
    public static final int KEY_S = 83;
    public static final int KEY_W = 87;
    public static final int KEY_X = 88;
    public static final int KEY_Z = 90;
    public static final int KEY_F7 = 296;
    public static final int KEY_F8 = 297;
    public static final int KEY_LCONTROL = 341;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** Parses a saved key name such as {@code key.keyboard.x}. */
    public static Key getKey(String name) {
        return Type.KEYSYM.keys.values().stream().filter(key -> key.getName().equals(name)).findFirst().orElseGet(() -> {
            String suffix = name.substring(name.lastIndexOf('.') + 1);
            if (suffix.length() == 1) {
                return Type.KEYSYM.getOrCreate(Character.toUpperCase(suffix.charAt(0)));
            }
            return suffix.matches("f\\d+") ? Type.KEYSYM.getOrCreate(289 + Integer.parseInt(suffix.substring(1))) : UNKNOWN;
        });
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, Key::new);
        }
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only letters, F1 to F25 and left control get a name in this stub, and every other code
         * reads key.keyboard.unknown, whereas Minecraft's class has a name for each key it knows.
         */
        public String getName() {
            if (value >= KEY_A && value <= KEY_Z) {
                return "key.keyboard." + Character.toLowerCase((char) value);
            }
            if (value >= 290 && value <= 314) {
                return "key.keyboard.f" + (value - 289);
            }
            return value == KEY_LCONTROL ? "key.keyboard.left.control" : "key.keyboard.unknown";
        }
    }
}
