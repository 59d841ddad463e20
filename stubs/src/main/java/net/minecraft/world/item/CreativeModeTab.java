// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (only its registry type is used).
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
