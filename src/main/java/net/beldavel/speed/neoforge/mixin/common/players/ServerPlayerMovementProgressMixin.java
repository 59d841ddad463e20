/*
 * Passes each movement delta that vanilla hands to checkMovementStatistics on to
 * EntityTemporalBridge, skipping players who are riding an entity.
 */
package net.beldavel.speed.neoforge.mixin.common.players;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMovementProgressMixin {

  @Inject(method = "checkMovementStatistics", at = @At("HEAD"))
  private void speed$recordAcceptedMovement(
      double deltaX, double deltaY, double deltaZ, CallbackInfo callbackInfo) {
    ServerPlayer player = (ServerPlayer) (Object) this;
    if (player.isPassenger()) return;
    // deltaY is dropped; only the X and Z components are passed to the bridge.
    EntityTemporalBridge.recordSpeedPotentialMovement(player, deltaX, deltaZ);
  }
}
