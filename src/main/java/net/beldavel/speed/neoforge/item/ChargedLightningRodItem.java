/*
 * An Item subclass that adds no behaviour beyond its constructor.
 */
package net.beldavel.speed.neoforge.item;

import net.minecraft.world.item.Item;

public final class ChargedLightningRodItem extends Item {
    public ChargedLightningRodItem(Properties properties) {
        super(properties);
    }
}
