/*
 * Replaces an item entity's spin phase with one that accumulates at the local temporal rate. The
 * first call seeds it as (age plus partial ticks) / 20 plus bobOffs. Later calls add the elapsed
 * time since the last call, times the combined rate clamped to 0..1, over 20. Items can therefore
 * turn slower or stop, never faster.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.client.temporal.ClientTemporalFields;
import net.beldavel.speed.neoforge.extension.client.ItemEntitySpinAccess;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ItemEntity.class)
public abstract class ItemEntityRotationMixin implements ItemEntitySpinAccess {
    @Unique
    private boolean speed$spinInitialized;

    @Unique
    private float speed$lastSpinTime;

    @Unique
    private float speed$spinPhase;

    @Override
    public float speed$getSpinPhase(float partialTicks) {
        ItemEntity item = (ItemEntity) (Object) this;
        float currentTime = item.getAge() + partialTicks;
        float vanillaSpin = currentTime / 20.0F + item.bobOffs;

        if (!this.speed$spinInitialized) {
            this.speed$spinInitialized = true;
            this.speed$lastSpinTime = currentTime;
            this.speed$spinPhase = vanillaSpin;
            return this.speed$spinPhase;
        }

        float elapsed = currentTime - this.speed$lastSpinTime;
        // The time is stored before the backwards check, so a negative interval resyncs the clock
        // and leaves the phase where it was.
        this.speed$lastSpinTime = currentTime;
        if (elapsed < 0.0F) {
            return this.speed$spinPhase;
        }

        double rate = ClientTemporalFields.calculateCombinedRate(
            item.level().dimension().identifier().toString(),
            item.getX(),
            item.getY(),
            item.getZ()
        );
        // Example: 4 ticks at rate 0.25 adds 0.05 instead of 0.2. A rate above 1 counts as 1, and
        // a negative rate counts as 0.
        this.speed$spinPhase += elapsed * (float) Math.max(0.0D, Math.min(1.0D, rate)) / 20.0F;
        return this.speed$spinPhase;
    }
}
