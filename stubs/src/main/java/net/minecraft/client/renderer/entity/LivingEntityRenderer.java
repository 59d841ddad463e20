// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (for the armed
// humanoids here: zombies and players).
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer extends EntityRenderer<LivingEntity, ArmedEntityRenderState> {
    @Override
    public ArmedEntityRenderState createRenderState() {
        return new ArmedEntityRenderState();
    }

    @Override
    public void extractRenderState(LivingEntity living, ArmedEntityRenderState state, float partialTick) {
        super.extractRenderState(living, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        state.yRot = Mth.wrapDegrees(Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - state.bodyRot);
        state.xRot = Mth.lerp(partialTick, living.xRotO, living.getXRot());
        state.walkAnimationPos = living.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = living.walkAnimation.speed(partialTick);
        state.hasRedOverlay = living.hurtTime > 0 || living.deathTime > 0;
        state.attackTime = living.getAttackAnim(partialTick);
    }

    @Override
    public String submit(ArmedEntityRenderState state) {
        // Returns a text of the animation values instead of drawing the model, which Minecraft's
        // submit does through its node collector.
        return String.format(Locale.ROOT,
                "age=%.2f walkPos=%.2f walkSpeed=%.3f body=%.1f head=%.1f pitch=%.1f attack=%.2f red=%b",
                state.ageInTicks, state.walkAnimationPos, state.walkAnimationSpeed, state.bodyRot, state.yRot,
                state.xRot, state.attackTime, state.hasRedOverlay);
    }
}
