/*
 * Advances temporal state by one tick. Fields whose speed changed are rebuilt first, then every
 * registered entity gets its own rate from the fields around it, so rates always use this tick's
 * fields.
 */
package net.beldavel.speed.server.temporal;

import lombok.Getter;
import lombok.NonNull;

import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.common.temporal.TemporalFormulas;
import net.beldavel.speed.server.runtime.types.EntityType;

public final class TemporalRuntime {

    @Getter
    private final TemporalFieldRegistry fields;

    public TemporalRuntime(@NonNull TemporalFieldRegistry fields) {
        this.fields = fields;
    }

    public void tick(@NonNull TemporalConfig config) {
        // Refresh Fields
        var allEntities = fields.getFields();
        for (var entity : allEntities) {
            if (entity.hasSpeedChanged()) {
                entity.updateField(config);
            }
        }

        // Update entity rates
        var activeFields = fields.getActiveFields();
        var activePlayerFields = fields.getActiveFields(EntityType.PLAYER);
        for (var entity : allEntities) {
            var fieldsForEntity = entity.getEntityType() == EntityType.PLAYER ? activePlayerFields : activeFields;
            var combinedSlowdownRate = TemporalFieldSampler.calculateCombinedRate(
                    entity.getUuid(),
                    entity.getDimension(),
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    fieldsForEntity
            );

            entity.setOwnRate(TemporalFormulas.calculateOwnRate(combinedSlowdownRate, config.minRate()));
        }
    }
}
