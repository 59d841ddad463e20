/*
 * Scales each velocity change passed to setDeltaMovement by the entity's own rate, blending from
 * the current velocity toward the requested one. Changes are left unscaled for unaffected
 * entities, during move or knockback, and at rates of 1 or more.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.extension.common.EntityMoveStateHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Entity.class)
public abstract class EntityDeltaMovementMixin {
    @ModifyVariable(
        method = "setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Vec3 speed$scaleVelocityChange(Vec3 requestedMovement) {
        Entity entity = (Entity) (Object) this;
        if (EntityTemporalBridge.isUnaffected(entity)) {
            return requestedMovement;
        }

        // Velocity set inside move or knockback is passed through so it is not slowed a second
        // time.
        if (entity instanceof EntityMoveStateHolder holder
            && (holder.speed$isInMove() || holder.speed$isApplyingExternalImpulse())) {
            return requestedMovement;
        }

        double ownRate = EntityTemporalBridge.getOwnRate(entity);
        if (ownRate >= 1.0D) {
            return requestedMovement;
        }

        // Example: current x 0, requested x 1, rate 0.5 gives x 0.5; at rate 0 the velocity does
        // not change.
        Vec3 currentMovement = entity.getDeltaMovement();
        double verticalMovement = currentMovement.y
            + (requestedMovement.y - currentMovement.y) * ownRate;
        // Let player jumps through unscaled
        if (entity instanceof Player
            && requestedMovement.y > currentMovement.y
            && requestedMovement.y > 0.0D
            && (entity.onGround() || currentMovement.y <= 0.0D)) {
            verticalMovement = requestedMovement.y;
        }
        return new Vec3(
            currentMovement.x + (requestedMovement.x - currentMovement.x) * ownRate,
            verticalMovement,
            currentMovement.z + (requestedMovement.z - currentMovement.z) * ownRate
        );
    }
}
