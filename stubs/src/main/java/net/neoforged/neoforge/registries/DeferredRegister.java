// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister (items only): entries are created
// with their item id set and put into the vanilla item registry when the mod bus posts the RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    protected final String namespace;
    protected final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public void register(IEventBus modEventBus) {
        // Fills the registry on any RegisterEvent without checking which registry the event is
        // for, while NeoForge registers only into the matching one.
        modEventBus.addListener(RegisterEvent.class, event -> registerEntries());
    }

    protected void registerEntries() {
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                                                            Supplier<Item.Properties> properties) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            entries.put(id, () -> factory.apply(properties.get().setId(ResourceKey.create(Registries.ITEM, id))));
            return new DeferredItem<>(id);
        }

        @Override
        protected void registerEntries() {
            entries.forEach((id, factory) -> Registry.register(BuiltInRegistries.ITEM, id, factory.get()));
        }
    }
}
