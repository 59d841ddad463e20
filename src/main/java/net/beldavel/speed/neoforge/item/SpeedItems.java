/*
 * Declares the mod's single item, a rare, unstackable charged lightning rod under the "speed"
 * namespace, and offers two registration paths. On NeoForge, register(IEventBus) attaches the
 * deferred register to the mod bus and adds the rod to the vanilla tools and utilities creative
 * tab. The no-argument register() builds the item itself and writes it straight into the built-in
 * item registry. Both paths share one properties supplier and the same id,
 * speed:charged_lightning_rod.
 */
package net.beldavel.speed.neoforge.item;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SpeedItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("speed");
    /**
     * The supplier gives each call a fresh Properties object, so the direct path's setId does not
     * touch anything the deferred path uses.
     */
    private static final Supplier<Item.Properties> CHARGED_LIGHTNING_ROD_PROPERTIES =
        () -> new Item.Properties().stacksTo(1).rarity(Rarity.RARE);

    public static final DeferredItem<ChargedLightningRodItem> CHARGED_LIGHTNING_ROD = ITEMS.registerItem(
        "charged_lightning_rod",
        ChargedLightningRodItem::new,
        CHARGED_LIGHTNING_ROD_PROPERTIES
    );

    private SpeedItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(SpeedItems::addCreativeTabContents);
    }

    /** Registers the item straight into the vanilla registry, where no NeoForge mod bus runs (Fabric). */
    public static void register() {
        // The id comes from the deferred holder, which is fixed at declaration, so it is readable
        // without the deferred register having run. setId stamps that key onto the properties
        // before the item is built.
        Registry.register(BuiltInRegistries.ITEM, CHARGED_LIGHTNING_ROD.getId(),
            new ChargedLightningRodItem(CHARGED_LIGHTNING_ROD_PROPERTIES.get()
                .setId(ResourceKey.create(Registries.ITEM, CHARGED_LIGHTNING_ROD.getId()))));
    }

    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the tools and utilities tab receives the rod; events for every other tab are
        // ignored.
        if (ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.withDefaultNamespace("tools_and_utilities")
        ).equals(event.getTabKey())) {
            event.accept(CHARGED_LIGHTNING_ROD);
        }
    }
}
