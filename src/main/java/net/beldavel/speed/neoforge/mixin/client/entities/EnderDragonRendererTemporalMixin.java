/*
 * Once vanilla has filled an ender dragon's render state, hands that state, the dragon and the
 * partial tick to the bridge, which first captures from them and then applies its result to the
 * same state object.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.client.animation.DragonRenderStateTemporalBridge;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnderDragonRenderer.class)
public abstract class EnderDragonRendererTemporalMixin {
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/boss/enderdragon/EnderDragon;Lnet/minecraft/client/renderer/entity/state/EnderDragonRenderState;F)V",
        at = @At("TAIL")
    )
    private void speed$captureDragon(EnderDragon dragon, EnderDragonRenderState state, float partialTick, CallbackInfo ci) {
        // Both calls run after vanilla extraction has finished and in this fixed order, capture
        // before apply, on the one state instance.
        DragonRenderStateTemporalBridge.capture(state, dragon, partialTick);
        DragonRenderStateTemporalBridge.apply(state);
    }
}
