// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

public class FabricCreativeModeTabOutput {
    private final List<Item> entries = new ArrayList<>();

    public void accept(ItemLike item) {
        entries.add(item.asItem());
    }

    public List<Item> entries() {
        return entries;
    }
}
