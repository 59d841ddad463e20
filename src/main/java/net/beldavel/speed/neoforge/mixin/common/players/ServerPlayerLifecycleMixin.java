/*
 * Hooks both ends of ServerPlayer.tick. EntityTemporalBridge gets beforePlayerTick at the head and
 * afterPlayerTick at the return, so per-player temporal work can be set up and then finished
 * around the vanilla tick.
 */
package net.beldavel.speed.neoforge.mixin.common.players;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Brackets every ServerPlayer#tick for per-entity temporal processing. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerLifecycleMixin {

  @Inject(method = "tick", at = @At("HEAD"))
  private void speed$beforePlayerTick(CallbackInfo callbackInfo) {
    EntityTemporalBridge.beforePlayerTick((ServerPlayer) (Object) this);
  }

  @Inject(method = "tick", at = @At("RETURN"))
  private void speed$afterPlayerTick(CallbackInfo callbackInfo) {
    // A RETURN injection sits before the method's return instructions, so this runs on normal
    // exits but not if tick throws.
    EntityTemporalBridge.afterPlayerTick((ServerPlayer) (Object) this);
  }
}
