/*
 * Stores the latest list of temporal fields and computes, for a point, the product of the rate
 * factors of the fields around it. apply swaps in an immutable copy behind a volatile reference,
 * so a calculation already running keeps iterating the list it started with.
 */
package net.beldavel.speed.neoforge.client.temporal;

import java.util.List;
import java.util.UUID;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.temporal.TemporalFormulas;

public final class ClientTemporalFields {

    private static volatile List<Field> fields = List.of();

    private ClientTemporalFields() {
    }

    public static void apply(List<Field> snapshots) {
        fields = List.copyOf(snapshots);
    }

    /**
     * Starts from 1 and multiplies in one factor for each field in the same dimension whose centre
     * is strictly closer than its radius; with no such field the result is 1. Two fields that each
     * contribute 0.5 give 0.25. Squared distances are compared first, so the square root is taken
     * only for fields that apply.
     */
    public static double calculateCombinedRate(String dimension, double x, double y, double z) {
        double combinedRate = 1.0D;

        for (Field field : fields) {
            if (!dimension.equals(field.dimension())) {
                continue;
            }

            double dx = field.x() - x;
            double dy = field.y() - y;
            double dz = field.z() - z;
            double distSq = dx * dx + dy * dy + dz * dz;
            double radiusSq = field.radius() * field.radius();

            if (distSq >= radiusSq) {
                continue;
            }

            double distance = Math.sqrt(distSq);
            double falloff = TemporalFormulas.calculateGaussianFalloff(distance, field.radius());
            double localRate = ScalarMath.clampUnchecked(field.fieldRate(), 0.0D, 1.0D);

            combinedRate *= TemporalFormulas.calculateLocalFieldRate(localRate, falloff);
        }

        return combinedRate;
    }

    public static void clear() {
        fields = List.of();
    }

    public record Field(
            UUID ownerUuid,
            String dimension,
            double x,
            double y,
            double z,
            double fieldRate,
            double radius
    ) {
    }
}
