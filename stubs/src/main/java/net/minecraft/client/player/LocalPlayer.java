// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player. It reads
// the movement keys as vanilla does (sprint key + forward starts a sprint, letting go of forward ends
// it); the server moves it and the client mirrors that.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, String name, UUID uuid, double x, double y, double z) {
        super(level, name, uuid, x, y, z);
    }

    /** Applies the held movement keys to the forward input and the sprint state. */
    public void handleInput(Options options) {
        boolean forward = options.keyUp.isDown() && !options.keyDown.isDown();
        if (forward && options.keySprint.isDown() && !isSprinting()) {
            setSprinting(true);
        }
        if (!forward && isSprinting()) {
            setSprinting(false);
        }
        zza = forward ? 1.0F : options.keyDown.isDown() && !options.keyUp.isDown() ? -1.0F : 0.0F;
    }
}
