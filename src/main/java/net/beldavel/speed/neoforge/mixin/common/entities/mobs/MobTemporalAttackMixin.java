/*
 * Throttles melee attacks of mobs whose own temporal rate is below 1.0. At the head of
 * doHurtTarget, an attack that falls inside the cooldown window is cancelled with a false result.
 * An allowed attack sets the next permitted game tick.
 */
package net.beldavel.speed.neoforge.mixin.common.entities.mobs;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobTemporalAttackMixin {

  /**
   * Starts at Long.MIN_VALUE, so the first slowed attack always passes the game-time check.
   */
  @Unique private long speed$nextTemporalAttackTick = Long.MIN_VALUE;

  @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
  private void speed$slowFallbackAttack(
      ServerLevel level, Entity target, CallbackInfoReturnable<Boolean> callbackInfo) {
    Mob mob = (Mob) (Object) this;
    double rate = EntityTemporalBridge.getOwnRate(mob);
    // At full or faster rate the vanilla attack runs untouched and the cooldown field is not
    // updated.
    if (rate >= 1.0) return;

    long gameTime = level.getGameTime();
    if (gameTime < speed$nextTemporalAttackTick) {
      callbackInfo.setReturnValue(false);
      return;
    }
    // The base cooldown is 20 ticks, scaled for this mob. If scaleCooldownTicks returns 40 at game
    // time 1000, attacks are refused until tick 1040.
    speed$nextTemporalAttackTick = gameTime + EntityTemporalBridge.scaleCooldownTicks(mob, 20);
  }
}
