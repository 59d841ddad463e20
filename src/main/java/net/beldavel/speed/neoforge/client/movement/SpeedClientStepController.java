/*
 * Raises the local player's step height while speed mode allows it and puts the player's own value
 * back otherwise. Each tick compares the current player with the tracked one; on a change it
 * restores the old instance and drops the captured value. The first eligible tick captures the
 * original height, and later ticks overwrite the height with 1 or 2 depending on speed. reset
 * restores the height and forgets the player.
 */
package net.beldavel.speed.neoforge.client.movement;

import net.beldavel.speed.neoforge.client.state.ClientSpeedState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class SpeedClientStepController
{
    private static LocalPlayer trackedPlayer;
    private static float originalStepHeight;
    private static boolean captured;

    private SpeedClientStepController()
    {
    }

    public static void tick()
    {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;

        // A different instance, or none, means the boosted height must go back to the old player
        // before tracking moves on.
        if (player != trackedPlayer)
        {
            restore();
            trackedPlayer = player;
            captured = false;
        }

        if (player == null) return;

        if (!canUseStepHeight(player))
        {
            restore();
            return;
        }

        // Capturing only once per eligible stretch keeps the boosted value from ever being saved
        // as the original.
        if (!captured)
        {
            originalStepHeight = player.m_274421_();
            captured = true;
        }

        player.m_274367_((float) getStepHeight());
    }

    public static void reset()
    {
        restore();
        trackedPlayer = null;
    }

    private static boolean canUseStepHeight(final LocalPlayer player)
    {
        // Step assist applies only with speed mode on, warp off, and every listed player check
        // false; any single true check turns it off.
        return ClientSpeedState.isSpeedModeActive()
                && !ClientSpeedState.warpActive()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && !player.m_6069_()
                && !player.m_20069_()
                && !player.m_20077_()
                && !player.m_6147_()
                && !player.m_20159_()
                && !player.m_5803_()
                && !player.m_5833_()
                && !player.f_19794_;
    }

    private static double getStepHeight()
    {
        // The threshold is strict: 600 km/h gives 1, and 600.1 gives 2.
        return ClientSpeedState.currentSpeedKmh() > 600D ? 2D : 1D;
    }

    private static void restore()
    {
        // Without a captured value there is nothing to put back, so the height is left untouched.
        if (captured && trackedPlayer != null)
        {
            trackedPlayer.m_274367_(originalStepHeight);
        }

        captured = false;
    }
}
