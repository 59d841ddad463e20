/*
 * Slows hurting projectiles by moving them only part of the way vanilla tick asks for. The step is
 * scaled by the projectile's own rate; rates of 1 or more keep the vanilla position.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AbstractHurtingProjectile.class)
public abstract class AbstractHurtingProjectileTemporalMovementMixin {
    @Redirect(
        method = "tick",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/projectile/hurtingprojectile/AbstractHurtingProjectile;setPos(Lnet/minecraft/world/phys/Vec3;)V"
        )
    )
    private void speed$scaleHurtingProjectilePosition(AbstractHurtingProjectile projectile, Vec3 targetPosition) {
        double ownRate = EntityTemporalBridge.getOwnRate(projectile);
        if (ownRate >= 1.0D) {
            projectile.setPos(targetPosition);
            return;
        }

        Vec3 currentPosition = projectile.position();
        // Example: from (0,0,0) toward (1,0,0) at rate 0.25, the projectile lands at (0.25,0,0); a
        // negative rate is clamped to 0 and leaves it in place.
        projectile.setPos(currentPosition.add(targetPosition.subtract(currentPosition).scale(Math.max(0.0D, ownRate))));
    }
}
