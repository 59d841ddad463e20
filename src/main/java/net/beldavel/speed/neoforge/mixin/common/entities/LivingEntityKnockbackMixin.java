/*
 * Marks a living entity as receiving an external impulse for the duration of knockback.
 * EntityDeltaMovementMixin therefore applies the velocity change unscaled.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.extension.common.EntityMoveStateHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityKnockbackMixin {
    @Inject(method = "knockback", at = @At("HEAD"))
    private void speed$beginKnockback(double power, double x, double z, CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        if (entity instanceof EntityMoveStateHolder holder) {
            holder.speed$setApplyingExternalImpulse(true);
        }
    }

    /**
     * Cleared when knockback returns normally so that later velocity changes are scaled again.
     */
    @Inject(method = "knockback", at = @At("RETURN"))
    private void speed$endKnockback(double power, double x, double z, CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        if (entity instanceof EntityMoveStateHolder holder) {
            holder.speed$setApplyingExternalImpulse(false);
        }
    }
}
