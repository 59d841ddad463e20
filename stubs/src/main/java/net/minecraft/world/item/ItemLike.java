// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (kept beside Item for brevity).
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
