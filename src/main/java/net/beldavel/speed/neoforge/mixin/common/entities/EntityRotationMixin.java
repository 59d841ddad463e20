/*
 * Slows turning by moving the entity's yaw and pitch only a fraction of the way toward the
 * requested angles, using its own rate. Unaffected entities turn fully.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Entity.class)
public abstract class EntityRotationMixin {
    @ModifyVariable(method = "setYRot", at = @At("HEAD"), argsOnly = true)
    private float speed$scaleYaw(float requestedYaw) {
        Entity entity = (Entity)(Object)this;
        if (EntityTemporalBridge.isUnaffected(entity)) {
            return requestedYaw;
        }

        double rate = EntityTemporalBridge.getOwnRate(entity);
        // wrapDegrees takes the short way around. Example: from 170 to -170 the delta is 20, so at
        // rate 0.5 the yaw becomes 180, not 0.
        float delta = Mth.wrapDegrees(requestedYaw - entity.getYRot());
        return entity.getYRot() + delta * (float)rate;
    }

    @ModifyVariable(method = "setXRot", at = @At("HEAD"), argsOnly = true)
    private float speed$scalePitch(float requestedPitch) {
        Entity entity = (Entity)(Object)this;
        if (EntityTemporalBridge.isUnaffected(entity)) {
            return requestedPitch;
        }

        double rate = EntityTemporalBridge.getOwnRate(entity);
        // Pitch is not wrapped, so the raw difference is scaled.
        float delta = requestedPitch - entity.getXRot();
        return entity.getXRot() + delta * (float)rate;
    }
}
