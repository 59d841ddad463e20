// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem: resolves a registered item
// from the vanilla item registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

public class DeferredItem<T extends Item> implements Supplier<T>, ItemLike {
    private final Identifier id;

    DeferredItem(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Unregistered ids throw IllegalStateException here; NeoForge's holder throws
        // NullPointerException instead.
        return (T) BuiltInRegistries.ITEM.getOptional(id)
                .orElseThrow(() -> new IllegalStateException("Item " + id + " is not registered yet"));
    }

    @Override
    public Item asItem() {
        return get();
    }
}
