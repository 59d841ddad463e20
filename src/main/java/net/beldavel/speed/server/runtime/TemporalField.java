/*
 * Adds a time-rate field to the base entity: a rate applied within a radius, plus a separate
 * ownRate. updateField(TemporalConfig) derives the rate from the entity's current speed and the
 * radius from that rate through TemporalFormulas, then validates and stores both. A rate that is
 * not below 1 clears the field instead. radiusSquared and squaredDistanceTo allow range checks
 * without square roots.
 */
package net.beldavel.speed.server.runtime;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.common.temporal.TemporalFormulas;
import net.beldavel.speed.server.runtime.types.EntityType;

@Getter
public class TemporalField extends EntityBase {
    @Setter
    private double fieldRate = 1.0D;
    @Setter
    private double radius = 0.0D;
    @Setter
    private double ownRate = 1.0D;

    protected TemporalField(UUID uuid, EntityType entityType, double x, double y, double z, String dimension) {
        super(uuid, entityType, x, y, z, dimension);
    }

    public TemporalField(@NonNull UUID uuid, @NonNull String dimension, double x, double y, double z,
            double fieldRate, double radius) {
        super(uuid, EntityType.MOB, x, y, z, dimension);
        this.updateField(fieldRate, radius);
    }

    public void updateField(@NonNull TemporalConfig config) {
        double calculatedFieldRate = TemporalFormulas.calculateRelativisticRate(
                this.getCurrentSpeed(),
                config.gameSpeedOfLightKmh(),
                config.relativisticInfluence()
        );
        // The negated less-than means a NaN rate also clears the field instead of reaching
        // validation.
        if (!(calculatedFieldRate < 1.0D)) {
            this.clearField();
            return;
        }

        double calculatedRadius = TemporalFormulas.calculateFieldRadius(
                config.defaultFieldRadius(),
                calculatedFieldRate,
                config.radiusAmplification(),
                config.maxFieldRadius()
        );
        this.updateField(calculatedFieldRate, calculatedRadius);
    }

    public void updateField(double fieldRate, double radius) {
        ScalarMath.requireFinite(fieldRate, "fieldRate");
        ScalarMath.requireFinite(radius, "radius");
        if (fieldRate < 0.0D || fieldRate > 1.0D) {
            throw new IllegalArgumentException("fieldRate must be in [0, 1]");
        }
        if (radius < 0.0D) {
            throw new IllegalArgumentException("radius must not be negative");
        }
        this.fieldRate = fieldRate;
        this.radius = radius;
    }

    public void clearField() {
        this.fieldRate = 1.0D;
        this.radius = 0.0D;
    }

    public boolean hasField() {
        // Needs an initialized entity, a rate below 1 and a positive radius. A rate of 0.5 with a
        // radius of 0 counts as no field.
        return this.getUuid() != null && this.isInitialized() && fieldRate < 1.0D && radius > 0.0D;
    }

    public boolean isFieldEmissionEnabled() {
        return true;
    }

    /**
     * Squared Euclidean distance, meant for comparison with radiusSquared. Example: an offset of
     * (3, 4, 0) gives 25.
     */
    public double squaredDistanceTo(double otherX, double otherY, double otherZ) {
        double deltaX = this.getX() - otherX;
        double deltaY = this.getY() - otherY;
        double deltaZ = this.getZ() - otherZ;
        return deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
    }

    public double radiusSquared() {
        return radius * radius;
    }
}
