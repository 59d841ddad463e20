/*
 * Computes the rate multiplier at a point as the product of each nearby field's local rate,
 * starting from 1.0, so a point with no matching fields yields 1.0.
 */
package net.beldavel.speed.server.temporal;

import java.util.UUID;

import net.beldavel.speed.common.temporal.TemporalFormulas;
import net.beldavel.speed.server.runtime.TemporalField;

public final class TemporalFieldSampler {

    private TemporalFieldSampler() {}

    public static double calculateCombinedRate(
            String dimension,
            double x,
            double y,
            double z,
            Iterable<TemporalField> fields
    ) {
        return calculateCombinedRate(null, dimension, x, y, z, fields);
    }

    public static double calculateCombinedRate(
            UUID excludedOwnerUuid,
            String dimension,
            double x,
            double y,
            double z,
            Iterable<TemporalField> fields
    ) {
        var combinedRate = 1.0d;

        for (var field : fields) {
            // Skips absent fields, the excluded owner's own field and fields in another dimension;
            // dimension must be non-null since equals is called on it.
            if (!field.hasField()
                    || (excludedOwnerUuid != null && excludedOwnerUuid.equals(field.getUuid()))
                    || !dimension.equals(field.getDimension())) {
                continue;
            }

            var distanceSquared = field.squaredDistanceTo(x, y, z);
            // Fields reach only strictly inside their radius, and comparing squared values avoids
            // a square root for fields that are out of range.
            if (distanceSquared >= field.radiusSquared()) {
                continue;
            }

            var distance = Math.sqrt(distanceSquared);
            var falloff = TemporalFormulas.calculateGaussianFalloff(distance, field.getRadius());
            combinedRate *= TemporalFormulas.calculateLocalFieldRate(field.getFieldRate(), falloff);
        }

        return combinedRate;
    }
}
