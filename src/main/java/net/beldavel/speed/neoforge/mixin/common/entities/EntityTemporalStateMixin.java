/*
 * Gives each entity its own temporal runtime, created on first request and cached for the rest of
 * the entity's life. Server players use the speedster record from the NeoForge temporal
 * controller. Every other entity gets a new EntityRuntime seeded with its UUID, position and
 * dimension identifier at that moment.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import net.beldavel.speed.neoforge.extension.common.TemporalRuntimeHolder;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.beldavel.speed.server.runtime.EntityRuntime;
import net.beldavel.speed.server.runtime.TemporalField;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Entity.class)
public abstract class EntityTemporalStateMixin implements TemporalRuntimeHolder {
    @Unique
    private TemporalField speed$temporalRuntime;

    @Override
    @Unique
    public TemporalField speed$getTemporalRuntime() {
        // Creation is lazy, so the stored position and dimension are the values at the first call;
        // this method never refreshes them.
        if (speed$temporalRuntime == null) {
            Entity entity = (Entity)(Object)this;

            if (entity instanceof ServerPlayer player) {
                speed$temporalRuntime = NeoForgeTemporalController.INSTANCE.getOrCreateSpeedster(player);
            }
            else {
                speed$temporalRuntime = new EntityRuntime(
                    entity.getUUID(),
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    entity.level().dimension().identifier().toString()
                );
            }
        }

        return speed$temporalRuntime;
    }
}
