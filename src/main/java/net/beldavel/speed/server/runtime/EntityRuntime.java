/*
 * A temporal field entity whose type is fixed to MOB and which starts with no active field.
 */
package net.beldavel.speed.server.runtime;

import java.util.UUID;

import net.beldavel.speed.server.runtime.types.EntityType;

public final class EntityRuntime extends TemporalField {
    public EntityRuntime(UUID uuid, double x, double y, double z, String dimension) {
        super(uuid, EntityType.MOB, x, y, z, dimension);
    }
}
