/*
 * Slows an entity's movement by scaling the displacement passed to move by its own rate. It also
 * keeps two per-entity flags that EntityDeltaMovementMixin reads so it does not scale velocity a
 * second time. The in-move flag is true from the start of move until it returns. The
 * external-impulse flag is set by the knockback hooks.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.extension.common.EntityMoveStateHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMoveMixin implements EntityMoveStateHolder {
    /**
     * Per-entity flags exposed through EntityMoveStateHolder; they are plain fields and are not
     * saved with the entity.
     */
    @Unique private boolean speed$inMove;
    @Unique private boolean speed$applyingExternalImpulse;

    @Inject(method = "move", at = @At("HEAD"))
    private void speed$beginMove(MoverType moverType, Vec3 movement, CallbackInfo ci) {
        speed$inMove = true;
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void speed$endMove(MoverType moverType, Vec3 movement, CallbackInfo ci) {
        speed$inMove = false;
    }

    /**
     * Unaffected entities and rates of 1 or more keep the requested displacement. Otherwise, for
     * example, (2,0,1) at rate 0.5 becomes (1,0,0.5), and rate 0 stops the entity.
     */
    @ModifyVariable(
        method = "move",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Vec3 speed$scaleMovement(Vec3 movement) {
        Entity entity = (Entity) (Object) this;
        if (EntityTemporalBridge.isUnaffected(entity)) {
            return movement;
        }

        double ownRate = EntityTemporalBridge.getOwnRate(entity);
        if (ownRate >= 1.0D) {
            return movement;
        }

        return movement.scale(ownRate);
    }

    @Override
    public boolean speed$isInMove() {
        return speed$inMove;
    }

    @Override
    public void speed$setInMove(boolean inMove) {
        speed$inMove = inMove;
    }

    @Override
    public boolean speed$isApplyingExternalImpulse() {
        return speed$applyingExternalImpulse;
    }

    @Override
    public void speed$setApplyingExternalImpulse(boolean applying) {
        speed$applyingExternalImpulse = applying;
    }
}
