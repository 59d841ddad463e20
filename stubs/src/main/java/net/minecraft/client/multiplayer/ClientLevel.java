// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the
// world, holding mirrors of the server's entities.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        super(dimension, blocks);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The client's clock follows the server's. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
