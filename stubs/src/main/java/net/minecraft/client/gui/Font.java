// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font, 6 px per character.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
