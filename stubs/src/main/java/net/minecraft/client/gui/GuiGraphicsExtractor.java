// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: draws the GUI into an ARGB image.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class GuiGraphicsExtractor {
    // 5x7 glyphs, one bit per pixel, row by row from the top left (bit 34); lower case is drawn as upper case
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:/()%-+";
    private static final long[] GLYPHS = {
            0x3A33AE62EL, 0x11842108EL, 0x3A211111FL, 0x78217043EL, 0x08CA97C42L, 0x7E1E0862EL,
            0x1910F462EL, 0x7C2222108L, 0x3A317462EL, 0x3A317844CL, 0x3A31FC631L, 0x7A31F463EL,
            0x3A308422EL, 0x7A318C63EL, 0x7E10F421FL, 0x7E10F4210L, 0x3A30BC62FL, 0x4631FC631L,
            0x38842108EL, 0x1C4210A4CL, 0x4654C5251L, 0x42108421FL, 0x4775AC631L, 0x4639ACE31L,
            0x3A318C62EL, 0x7A31F4210L, 0x3A318D64DL, 0x7A31F5251L, 0x3E107043EL, 0x7C8421084L,
            0x46318C62EL, 0x46318C544L, 0x4631AD6AAL, 0x462A22A31L, 0x462A21084L, 0x7C222221FL,
            0x00000018CL, 0x000003088L, 0x018C03180L, 0x042222210L, 0x088842082L, 0x208210888L,
            0x632222263L, 0x0000F8000L, 0x0084F9080L,
    };
    private static final long UNKNOWN = 0x7E318C63FL;
    private final BufferedImage image;
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** Blends the colour over x1..x2, y1..y2 (exclusive ends, either order), clipped to the image. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.max(0, Math.min(x1, x2));
        int right = Math.min(guiWidth(), Math.max(x1, x2));
        int top = Math.max(0, Math.min(y1, y2));
        int bottom = Math.min(guiHeight(), Math.max(y1, y2));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                image.setRGB(x, y, blend(argb, image.getRGB(x, y)));
            }
        }
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /**
     * The shadow is drawn first, one pixel down and right at a quarter of the brightness with the
     * same alpha, so the main text covers it where they overlap.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(new DrawnText(text, x, y, argb));
        if (shadow) {
            int dark = argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2;
            glyphs(text, x + 1, y + 1, dark);
        }
        glyphs(text, x, y, argb);
    }

    /** The texts drawn so far, in order. */
    public List<DrawnText> texts() {
        return List.copyOf(texts);
    }

    public void writePng(Path file) throws IOException {
        if (!ImageIO.write(image, "png", file.toFile())) {
            throw new IOException("No PNG writer for " + file);
        }
    }

    /**
     * Each character is drawn here from the fixed 5x7 table, one pixel at a time, whereas
     * Minecraft draws text from the font's glyph textures, so shapes and widths are not the
     * game's.
     */
    private void glyphs(String text, int x, int y, int argb) {
        int[] codePoints = text.codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            if (Character.isWhitespace(codePoints[i])) {
                continue;
            }
            int index = CHARS.indexOf(Character.toUpperCase(codePoints[i]));
            long bits = index >= 0 ? GLYPHS[index] : UNKNOWN;
            for (int bit = 0; bit < 35; bit++) {
                if ((bits >> (34 - bit) & 1L) != 0) {
                    int px = x + i * Font.CHAR_WIDTH + bit % 5;
                    fill(px, y + bit / 5, px + 1, y + bit / 5 + 1, argb);
                }
            }
        }
    }

    private static int blend(int src, int dst) {
        double sa = (src >>> 24) / 255.0;
        double da = (dst >>> 24) / 255.0;
        double oa = sa + da * (1.0 - sa);
        if (oa <= 0.0) {
            return 0;
        }
        int out = (int) Math.round(oa * 255.0) << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            double s = (src >> shift & 0xFF) * sa;
            double d = (dst >> shift & 0xFF) * da * (1.0 - sa);
            out |= (int) Math.round((s + d) / oa) << shift;
        }
        return out;
    }

    /** A text as drawn: its string, position and ARGB colour. */
    public record DrawnText(String text, int x, int y, int color) {
        @Override
        public String toString() {
            return String.format("\"%s\" at %d,%d colour #%08X", text, x, y, color);
        }
    }
}
