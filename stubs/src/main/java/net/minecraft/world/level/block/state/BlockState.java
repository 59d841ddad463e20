// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: the three blocks the
// stand-in world knows.
package net.minecraft.world.level.block.state;

public enum BlockState {
    AIR,
    STONE,
    WATER;

    public boolean isSolid() {
        return this == STONE;
    }
}
