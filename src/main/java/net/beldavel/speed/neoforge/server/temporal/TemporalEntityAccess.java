/*
 * Per-entity temporal lookups: which entities are exempt, each entity's temporal field, refreshing
 * its position and speed, and its own time rate.
 */
package net.beldavel.speed.neoforge.server.temporal;

import net.beldavel.speed.server.runtime.TemporalField;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface TemporalEntityAccess {
    boolean isUnaffected(Entity entity);

    TemporalField runtimeFor(Entity entity);

    void updateRuntimeState(Entity entity, ServerLevel serverLevel, TemporalField runtime);

    double getOwnRate(Entity entity);
}
