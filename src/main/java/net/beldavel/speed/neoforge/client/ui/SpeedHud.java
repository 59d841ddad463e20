/*
 * Draws a speed panel in the bottom-right corner when a player exists, the GUI is shown, no screen
 * is open and the HUD is reported active. The panel shows the level, the mode name and a speed
 * line. Outside forced warp it adds a bar from a minimum to the maximum speed, with a marker at
 * the target speed. In forced warp it keeps only the text rows and names the mode that will be
 * returned to.
 */
package net.beldavel.speed.neoforge.client.ui;

import java.util.Locale;

import net.beldavel.speed.common.speed.SpeedFormulas;
import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class SpeedHud {

    /**
     * Blocks per tick times 20 ticks per second times 3.6 gives km/h, so 1 block per tick is 72
     * km/h.
     */
    private static final double BLOCKS_PER_TICK_TO_KMH = 72.0D;
    private static final int MARGIN = 3;
    /**
     * Colours are ARGB, with the top byte as opacity.
     */
    private static final int BACKGROUND = 0xB80A111A;
    private static final int INNER = 0xA9101924;
    private static final int BORDER = 0xFF1D2A36;
    private static final int TEXT = 0xFFEAF6FF;
    private static final int SPEED = 0xFF67E8F9;
    private static final int WARP = 0xFFFF7190;
    private static final int TARGET = 0xFFFFD447;

    private SpeedHud() {
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();

        boolean hudActive =
                minecraft.player != null
                        && !minecraft.options.hideGui
                        && minecraft.screen == null
                        && SpeedNeoForgeClient.isSpeedHudActive();

        if (!hudActive) {
            return;
        }

        boolean warp = SpeedNeoForgeClient.isWarpActive();
        boolean forced = SpeedNeoForgeClient.isForcedWarp()
                && !SpeedNeoForgeClient.isWarpModeActive();
        double blockSpeed = minecraft.player.getDeltaMovement().horizontalDistance()
                * BLOCKS_PER_TICK_TO_KMH;
        // In warp the reported show speed is used. Outside warp, movement below 20 km/h shows the
        // measured speed, so 0.25 blocks per tick shows 18 km/h; from 20 km/h on, the reported
        // current speed is shown.
        double speed = warp
                ? SpeedNeoForgeClient.getShowSpeedKmh()
                : blockSpeed >= 20.0D ? SpeedNeoForgeClient.getCurrentSpeedKmh() : blockSpeed;
        double maxSpeed = SpeedNeoForgeClient.getMaxSpeedKmh();
        double ownRate = SpeedNeoForgeClient.getOwnRate();
        double temporalRate = SpeedNeoForgeClient.getTemporalRate();
        String lvl = formatLevel(SpeedNeoForgeClient.getSpeedPotential());
        // Forced applies only when a forced warp is reported and warp mode is not the selected
        // mode.
        String modeName = forced
                ? "FORCED WARP"
                : warp ? "WARP" : "SPEED";
        // A non-neutral own rate in normal warp is appended to the mode name, so 0.5 gives WARP
        // (0.50x).
        if (!forced && warp && Double.compare(ownRate, 1.0D) != 0) {
            modeName += String.format(Locale.ROOT, " (%.2fx)", ownRate);
        }
        String timeRate = Double.compare(temporalRate, 1.0D) == 0
                ? ""
                : String.format(Locale.ROOT, " (%.2fx)", temporalRate);
        // Locale.ROOT fixes the separators, so 12345.6 prints as 12,346 km/h whatever the player's
        // locale.
        String speedText = forced
                ? SpeedNeoForgeClient.isSpeedModeActive() ? "RETURN: SPEED" : "RETURN: OFF"
                : String.format(Locale.ROOT, "%,.0f km/h%s", speed, warp ? timeRate : "");
        Font font = minecraft.font;
        int accent = warp ? WARP : SPEED;
        int panelHeight = forced ? 30 : 42;
        // The width fits the wider text row plus padding, at least 116, and is then capped to the
        // screen width minus the margins and kept at least 1.
        int naturalWidth = Math.max(
                116,
                Math.max(font.width(lvl) + font.width(modeName) + 22,
                        font.width(speedText) + 14)
        );
        int width = Math.min(naturalWidth, Math.max(1, graphics.guiWidth() - MARGIN * 2));
        int right = graphics.guiWidth() - MARGIN;
        int left = right - width;
        int bottom = graphics.guiHeight() - MARGIN;
        int top = bottom - panelHeight;

        // Each fill paints over the previous one: offset shadow, background, inner fill, outline,
        // then a 2-pixel accent strip along the top edge.
        graphics.fill(left + 2, top + 2, right + 2, bottom + 2, 0x60000000);
        graphics.fill(left, top, right, bottom, BACKGROUND);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, INNER);
        graphics.outline(left, top, width, panelHeight, BORDER);
        graphics.fill(left + 7, top, right - 7, top + 2, accent);

        graphics.text(font, lvl, left + 7, top + 5, TEXT, false);
        graphics.text(font, modeName, right - 7 - font.width(modeName), top + 5, accent, false);
        graphics.text(font, speedText, right - 7 - font.width(speedText), top + 16, TEXT, false);

        if (forced) {
            return;
        }

        int barLeft = left + 7;
        int barRight = right - 7;
        int barTop = top + 31;
        // Warp bars start at 20 km/h: with a maximum of 220 and a speed of 120 the fill is
        // (120-20)/200 = 0.5. A zero or negative range leaves the bar empty instead of dividing by
        // zero.
        double barMinimum = warp ? 20.0D : 0.0D;
        double barRange = Math.max(0.0D, maxSpeed - barMinimum);
        double normalized = barRange == 0.0D
                ? 0.0D
                : clamp((speed - barMinimum) / barRange);

        graphics.fill(barLeft, barTop, barRight, barTop + 6, 0xFF1B2935);
        graphics.fill(
                barLeft,
                barTop,
                barLeft + (int) Math.round((barRight - barLeft) * normalized),
                barTop + 6,
                accent
        );

        // Warp targets scale linearly with target power; other modes take the value from
        // SpeedFormulas.
        double targetSpeed = warp
                ? maxSpeed * SpeedNeoForgeClient.getTargetPower()
                : SpeedFormulas.calculateTargetSpeed(maxSpeed,
                SpeedNeoForgeClient.getTargetPower());
        double targetNormalized = barRange == 0.0D
                ? 0.0D
                : clamp((targetSpeed - barMinimum) / barRange);
        // The 2-pixel marker sits on the target position and is held inside the bar, between
        // barLeft and barRight minus 2.
        int targetX = Math.max(barLeft, Math.min(
                barRight - 2,
                barLeft + (int) Math.round((barRight - barLeft - 1) * targetNormalized) - 1
        ));

        graphics.fill(targetX, barTop - 1, targetX + 2, barTop + 7, TARGET);
    }

    /**
     * Non-finite or negative progression shows as 0, and values print with four decimals, so 2.5
     * becomes LVL 2.5000.
     */
    static String formatLevel(double rawProgression) {
        double progression = Double.isFinite(rawProgression)
                ? Math.max(0.0D, rawProgression) : 0.0D;
        return String.format(Locale.ROOT, "LVL %.4f", progression);
    }

    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
