/*
 * Runs at the start of the vanilla scroll handler on Fabric and passes the vertical wheel offset
 * to the key-binding code; when that call returns true, vanilla scroll handling is cancelled.
 */
package net.beldavel.speed.fabric.mixin.client;

import net.beldavel.speed.neoforge.client.input.SpeedKeyBindings;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the mouse wheel to the target-speed adjustment, as NeoForge's scroll event does. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerScrollMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void speed$adjustTargetSpeed(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // The horizontal offset is never consulted, and a cancel skips the whole vanilla call.
        if (SpeedKeyBindings.onMouseScrolling(yOffset)) {
            ci.cancel();
        }
    }
}
