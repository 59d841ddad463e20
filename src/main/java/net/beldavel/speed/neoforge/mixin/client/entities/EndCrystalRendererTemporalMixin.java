/*
 * Once vanilla has filled an end crystal's render state, overwrites its ageInTicks with an
 * animation time computed by the client class from the crystal's own time counter and the partial
 * tick, so whatever the renderer animates from ageInTicks follows that time.
 */
package net.beldavel.speed.neoforge.mixin.client.entities;

import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EndCrystalRenderer.class)
public abstract class EndCrystalRendererTemporalMixin {
    /**
     * TAIL is needed because vanilla assigns ageInTicks during extraction, and an earlier write
     * would be overwritten.
     */
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/boss/enderdragon/EndCrystal;Lnet/minecraft/client/renderer/entity/state/EndCrystalRenderState;F)V",
        at = @At("TAIL")
    )
    private void speed$crystalAge(EndCrystal crystal, EndCrystalRenderState state, float partialTick, CallbackInfo ci) {
        state.ageInTicks = SpeedNeoForgeClient.getCrystalAnimationTime(crystal, crystal.time, partialTick);
    }
}
