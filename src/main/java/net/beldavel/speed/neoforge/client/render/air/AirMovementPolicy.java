/*
 * Picks the horizontal vector that drives airflow and splits it into a unit direction and a
 * length. Remote emitters use only their position delta. Local emitters use their entity delta
 * unless it is below the emission minimum and the position delta is the better choice. A candidate
 * that is too short or non-finite falls back to the normalized last direction with zero movement.
 * If that is unusable too, the result is all zeros with source NONE. The returned source tells
 * callers whether the sample is real movement or a held heading.
 */
package net.beldavel.speed.neoforge.client.render.air;

import java.util.Objects;

/**
 * Chooses the horizontal movement vector for Speedster airflow.
 *
 * <p>Local emitters prefer their entity delta; remote emitters use their position delta. When no
 * usable movement remains, the last direction is kept with zero movement.</p>
 */
final class AirMovementPolicy {
    /**
     * A squared length of 1e-8 is a length of 1e-4. Anything at or below it counts as no
     * direction, which keeps normalization away from near-zero divisors.
     */
    private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0E-8D;

    private AirMovementPolicy() {}

    static Sample select(
            EmitterKind emitterKind,
            HorizontalVector entityDelta,
            boolean hasPositionDelta,
            HorizontalVector positionDelta,
            HorizontalVector lastDirection
    ) {
        Objects.requireNonNull(emitterKind, "emitterKind");
        Objects.requireNonNull(entityDelta, "entityDelta");
        Objects.requireNonNull(positionDelta, "positionDelta");
        Objects.requireNonNull(lastDirection, "lastDirection");

        if (emitterKind == EmitterKind.REMOTE) {
            // Remote emitters never fall back to the entity delta, even when the position delta is
            // missing.
            if (hasPositionDelta && positionDelta.isFinite()) {
                return fromCandidate(positionDelta, lastDirection, Source.POSITION_DELTA);
            }
            return stopped(lastDirection);
        }

        HorizontalVector candidate = entityDelta;
        Source source = Source.ENTITY_DELTA;

        // Use the position delta only when the entity delta is below the emission threshold and
        // the position delta is either the only usable vector or the larger one.
        if (!passesEmissionThreshold(entityDelta)
                && hasPositionDelta
                && positionDelta.isFinite()
                && (!isUsable(entityDelta) || positionDelta.lengthSquared() > entityDelta.lengthSquared())) {
            // Example: an entity delta of length 0.01 is under the 0.015 minimum, so a position
            // delta of length 0.02 replaces it because it is longer. A position delta of length
            // 0.005 would not, since the entity delta is still usable.
            candidate = positionDelta;
            source = Source.POSITION_DELTA;
        }

        return fromCandidate(candidate, lastDirection, source);
    }

    private static Sample fromCandidate(
            HorizontalVector candidate,
            HorizontalVector lastDirection,
            Source source
    ) {
        double lengthSquared = candidate.lengthSquared();
        // A candidate with length at or below 1e-4 cannot give a reliable unit vector, so the last
        // heading is used instead.
        if (!Double.isFinite(lengthSquared) || lengthSquared <= MIN_DIRECTION_LENGTH_SQUARED) {
            return stopped(lastDirection);
        }

        double length = Math.sqrt(lengthSquared);
        // Example: the candidate (0.3, 0.4) has length 0.5, giving direction (0.6, 0.8) with
        // movement 0.5.
        return new Sample(
                candidate.x() / length,
                candidate.z() / length,
                length,
                source
        );
    }

    private static Sample stopped(HorizontalVector lastDirection) {
        double lengthSquared = lastDirection.lengthSquared();
        // There is no remembered heading either, so direction and movement are all zero.
        if (!Double.isFinite(lengthSquared) || lengthSquared <= MIN_DIRECTION_LENGTH_SQUARED) {
            return new Sample(0.0D, 0.0D, 0.0D, Source.NONE);
        }

        double length = Math.sqrt(lengthSquared);
        // Zero movement cannot pass the AirEmissionPolicy minimum, but the heading stays available
        // to the caller.
        return new Sample(
                lastDirection.x() / length,
                lastDirection.z() / length,
                0.0D,
                Source.LAST_DIRECTION
        );
    }

    private static boolean passesEmissionThreshold(HorizontalVector vector) {
        double lengthSquared = vector.lengthSquared();
        // Compares squares to avoid a square root. 0.015 squared is 0.000225.
        return Double.isFinite(lengthSquared)
                && lengthSquared > AirEmissionPolicy.MIN_HORIZONTAL_MOVEMENT
                * AirEmissionPolicy.MIN_HORIZONTAL_MOVEMENT;
    }

    private static boolean isUsable(HorizontalVector vector) {
        double lengthSquared = vector.lengthSquared();
        return Double.isFinite(lengthSquared) && lengthSquared > MIN_DIRECTION_LENGTH_SQUARED;
    }

    enum EmitterKind {
        LOCAL,
        REMOTE
    }

    enum Source {
        ENTITY_DELTA,
        POSITION_DELTA,
        LAST_DIRECTION,
        NONE
    }

    record HorizontalVector(double x, double z) {
        double lengthSquared() {
            return x * x + z * z;
        }

        boolean isFinite() {
            return Double.isFinite(x) && Double.isFinite(z);
        }
    }

    record Sample(
            double directionX,
            double directionZ,
            double horizontalMovement,
            Source source
    ) {}
}
