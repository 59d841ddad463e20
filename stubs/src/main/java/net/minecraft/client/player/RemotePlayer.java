// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer: another player as the client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class RemotePlayer extends Player {
    public RemotePlayer(Level level, String name, UUID uuid, double x, double y, double z) {
        super(level, name, uuid, x, y, z);
    }
}
