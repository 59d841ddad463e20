/*
 * Forces the local player to sprint while speed mode is on and forward is held without back,
 * unless the player is sneaking, swimming, in water or lava, gliding, riding, flying or has no
 * physics. A static flag records whether the current sprint was started here. When the conditions
 * fail, only that sprint is cancelled, so a sprint the player started is left alone. tick drives
 * the flag, and reset clears it without touching the player.
 */
package net.beldavel.speed.neoforge.client.movement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/**
 * Keeps the local player sprinting while speed mode is active and only forward movement is held.
 * Only sprints started here are stopped here.
 */
public final class AutomaticSprintController {
    /**
     * Set only when tick itself turns sprinting on, so a sprint that was already running is never
     * claimed as automatic.
     */
    private static boolean automaticSprint;

    private AutomaticSprintController() {}

    public static void tick(boolean speedModeActive) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level or player there is nothing to sprint. The flag is dropped so a stale true
        // cannot cancel a sprint later.
        if (!(minecraft.level instanceof ClientLevel) || minecraft.player == null) {
            automaticSprint = false;
            return;
        }

        LocalPlayer player = minecraft.player;
        // Holding forward and back together counts as not moving forward.
        boolean forwardKeyHeld = minecraft.options.keyUp.isDown() && !minecraft.options.keyDown.isDown();

        boolean canAutomaticallySprint = speedModeActive
                && forwardKeyHeld
                && !player.isShiftKeyDown()
                && !player.isSwimming()
                && !player.isInWater()
                && !player.isInLava()
                && !player.isFallFlying()
                && !player.isPassenger()
                && !player.getAbilities().flying
                && !player.noPhysics;

        if (canAutomaticallySprint) {
            // An existing sprint is not touched, and the flag keeps its previous value.
            if (!player.isSprinting()) {
                player.setSprinting(true);
                automaticSprint = true;
            }
            return;
        }

        // Only a sprint this class started is cancelled. The flag is cleared either way, so the
        // next automatic sprint starts fresh.
        if (automaticSprint && player.isSprinting()) {
            player.setSprinting(false);
        }
        automaticSprint = false;
    }

    public static void reset() {
        automaticSprint = false;
    }
}
