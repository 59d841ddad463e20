/*
 * Runs after the vanilla render state is built for any entity and, for living entities with a
 * LivingEntityRenderState, overwrites the animation fields with values from SpeedNeoForgeClient
 * helpers. These fields are head and body yaw, pitch, age, walk speed, red overlay and, for armed
 * states, attack swing. Injecting at RETURN means vanilla has already filled the state, so these
 * writes replace its values. Other entities and states pass through untouched.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class LivingEntityRendererAnimationMixin {
    @Inject(
        method = "createRenderState(Lnet/minecraft/world/entity/Entity;F)Lnet/minecraft/client/renderer/entity/state/EntityRenderState;",
        at = @At("RETURN")
    )
    private void speed$applyTemporalLivingAnimation(
        Entity entity,
        float partialTick,
        CallbackInfoReturnable<EntityRenderState> callbackInfo
    ) {
        if (entity instanceof LivingEntity living
            && callbackInfo.getReturnValue() instanceof LivingEntityRenderState state) {
            float headRot = SpeedNeoForgeClient.getHeadYaw(
                living,
                living.yHeadRotO,
                living.yHeadRot,
                partialTick
            );
            float bodyRot = SpeedNeoForgeClient.getBodyYaw(
                living,
                living.yBodyRotO,
                living.yBodyRot,
                partialTick
            );
            state.bodyRot = bodyRot;
            // Head yaw is stored relative to the body and wrapped into about -180..180. For
            // example, head 370 and body 20 give 350, which wraps to -10.
            state.yRot = Mth.wrapDegrees(headRot - bodyRot);
            state.xRot = SpeedNeoForgeClient.getHeadPitch(
                living,
                living.xRotO,
                living.getXRot(),
                partialTick
            );
            state.ageInTicks = SpeedNeoForgeClient.getAnimationTime(living, partialTick);
            // Walk fields are written only for alive entities that are not passengers; otherwise
            // the values already in the state stay. The position is taken unscaled, and only the
            // speed goes through the helper.
            if (!living.isPassenger() && living.isAlive()) {
                state.walkAnimationPos = living.walkAnimation.position(partialTick);
                state.walkAnimationSpeed = SpeedNeoForgeClient.getWalkAnimationAmount(living,
                    living.walkAnimation,
                    partialTick
                );
            }
            // The overlay is on while the entity is dying, or whenever the helper reports the hurt
            // animation as active.
            state.hasRedOverlay = living.deathTime > 0 || SpeedNeoForgeClient.isHurtAnimationActive(living);

            // Only armed render states carry attackTime, so other living states skip the swing
            // value.
            if (state instanceof ArmedEntityRenderState armedState) {
                armedState.attackTime = SpeedNeoForgeClient.getAttackAnimation(living, partialTick);
            }
        }
    }
}
