/*
 * Advances an air streak's age by its owner's current time rate and reports when the lifetime is
 * reached. It keeps no state, so callers must store the returned age.
 */
package net.beldavel.speed.neoforge.client.render.air;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Pure lifecycle policy for client-only Speedster air streaks. */
final class AirEffectLifecycle {
    private AirEffectLifecycle() {}

    static Step advance(
            UUID ownerUuid,
            double age,
            double lifetime,
            Map<UUID, Double> currentRates
    ) {
        Objects.requireNonNull(ownerUuid, "ownerUuid");
        Objects.requireNonNull(currentRates, "currentRates");

        // A missing or non-finite rate counts as normal speed 1.0, and other rates are clamped to
        // 0..1. With a rate of 0.4, an age of 2.0 becomes 2.4. A rate of 3 adds only 1, and a
        // negative rate adds 0.
        double rate = sanitizeRate(currentRates.get(ownerUuid));
        double nextAge = age + rate;
        return new Step(nextAge, rate, nextAge >= lifetime);
    }

    private static double sanitizeRate(Double rate) {
        return rate == null || !Double.isFinite(rate)
                ? 1.0
                : Math.max(0.0, Math.min(1.0, rate));
    }

    /**
     * expired is true once the new age reaches or passes the lifetime.
     */
    record Step(double age, double rate, boolean expired) {}
}
