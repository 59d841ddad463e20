/*
 * Replaces the item entity's bob and spin timing with two phases taken from the entity's own
 * accessors. It encodes them into the only two inputs the vanilla renderer reads, ageInTicks and
 * bobOffset, so that the renderer reproduces them exactly.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.extension.client.ItemEntityAnimationAccess;
import net.beldavel.speed.neoforge.extension.client.ItemEntitySpinAccess;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererTemporalMixin {
    /**
     * Runs at TAIL so these values replace the ones vanilla extraction has just written.
     */
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;F)V",
        at = @At("TAIL")
    )
    private void speed$itemPhases(ItemEntity item, ItemEntityRenderState state, float partialTick, CallbackInfo ci) {
        float bobPhase = ((ItemEntityAnimationAccess) item).speed$getBobPhase(partialTick);
        float spinPhase = ((ItemEntitySpinAccess) item).speed$getSpinPhase(partialTick);
        // The renderer bobs with sin(ageInTicks / 10 + bobOffset) and spins by ageInTicks / 20 + bobOffset.
        state.ageInTicks = 20.0F * (bobPhase - spinPhase);
        // Solving the two formulas gives ageInTicks / 10 + bobOffset = 2(b - s) + 2s - b = b and
        // ageInTicks / 20 + bobOffset = s. For example, b = 3 and s = 1 give ageInTicks 40 and
        // bobOffset -1, which reproduce 3 and 1.
        state.bobOffset = 2.0F * spinPhase - bobPhase;
    }
}
