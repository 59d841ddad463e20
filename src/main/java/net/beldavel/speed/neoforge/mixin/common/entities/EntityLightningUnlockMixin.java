/*
 * After an entity's thunderHit handling returns, calls EntityTemporalBridge.unlockSpeedForce when
 * the struck entity is a ServerPlayer; other entities and client-side players are left untouched.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityLightningUnlockMixin {
    @Inject(method = "thunderHit", at = @At("RETURN"))
    private void speed$unlockAfterLightning(ServerLevel level, LightningBolt lightningBolt, CallbackInfo ci) {
        if ((Object)this instanceof ServerPlayer player) {
            EntityTemporalBridge.unlockSpeedForce(player);
        }
    }
}
