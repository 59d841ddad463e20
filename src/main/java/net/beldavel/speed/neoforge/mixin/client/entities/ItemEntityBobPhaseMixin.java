/*
 * Replaces an item entity's bob phase with one that grows only as fast as the local temporal rate
 * allows. The first call seeds the phase from the vanilla-style formula: age plus partial ticks,
 * over ten, plus bobOffs. Each later call adds the time elapsed since the previous call, scaled by
 * the combined rate for the item's dimension and position. The rate is clamped to 0..1, so items
 * can slow or freeze but never bob faster than normal.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.client.temporal.ClientTemporalFields;
import net.beldavel.speed.neoforge.extension.client.ItemEntityAnimationAccess;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ItemEntity.class)
public abstract class ItemEntityBobPhaseMixin implements ItemEntityAnimationAccess {
    @Unique
    private boolean speed$bobInitialized;

    @Unique
    private float speed$lastBobTime;

    @Unique
    private float speed$bobPhase;

    @Override
    public float speed$getBobPhase(float partialTicks) {
        ItemEntity item = (ItemEntity) (Object) this;
        float currentTime = item.getAge() + partialTicks;
        float vanillaPhase = currentTime / 10.0F + item.bobOffs;

        if (!this.speed$bobInitialized) {
            this.speed$bobInitialized = true;
            this.speed$lastBobTime = currentTime;
            this.speed$bobPhase = vanillaPhase;
            return this.speed$bobPhase;
        }

        float elapsed = currentTime - this.speed$lastBobTime;
        // If the clock ran backwards, only the stored time is resynced and the phase is kept, so
        // the bob does not jump.
        if (elapsed < 0.0F) {
            this.speed$lastBobTime = currentTime;
            return this.speed$bobPhase;
        }

        double rate = ClientTemporalFields.calculateCombinedRate(
            item.level().dimension().identifier().toString(),
            item.getX(),
            item.getY(),
            item.getZ()
        );
        float clampedRate = (float) Math.max(0.0D, Math.min(1.0D, rate));
        // Example: 2 ticks elapsed at rate 0.5 adds 2 × 0.5 / 10 = 0.1, half of the unscaled 0.2.
        this.speed$bobPhase += elapsed * clampedRate / 10.0F;
        this.speed$lastBobTime = currentTime;
        return this.speed$bobPhase;
    }
}
