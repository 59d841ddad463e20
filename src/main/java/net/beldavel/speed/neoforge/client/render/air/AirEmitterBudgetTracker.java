package net.beldavel.speed.neoforge.client.render.air;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Owns the fractional effect-emission budget for each owner. Positive rates deliberately preserve
 * the remainder, so 0.75 effects per tick emits 3 effects across 4 ticks instead of losing a
 * quarter at every integer conversion.
 */
final class AirEmitterBudgetTracker {
    private final Map<UUID, Double> budgets = new HashMap<>();

    int accumulate(UUID ownerUuid, double emissionRate, double multiplier, int maximumEffects) {
        // Any unusable input drops the carried remainder, so a stale fraction cannot add an extra
        // effect later. A null owner resets nothing.
        if (ownerUuid == null
                || !Double.isFinite(emissionRate)
                || !Double.isFinite(multiplier)
                || emissionRate <= 0.0D
                || multiplier <= 0.0D
                || maximumEffects <= 0) {
            reset(ownerUuid);
            return 0;
        }

        double nextBudget = budgets.getOrDefault(ownerUuid, 0.0D) + emissionRate * multiplier;
        // Whole effects above the cap are discarded, not carried. Example: budget 5.3 with maximum
        // 3 emits 3 and keeps only 0.3.
        int effectCount = Math.min(maximumEffects, (int) Math.floor(nextBudget));
        budgets.put(ownerUuid, nextBudget - Math.floor(nextBudget));
        return effectCount;
    }

    void reset(UUID ownerUuid) {
        if (ownerUuid != null) {
            budgets.remove(ownerUuid);
        }
    }

    void retainOwners(Set<UUID> ownerUuids) {
        // Drops budgets for owners no longer tracked.
        budgets.keySet().retainAll(ownerUuids);
    }

    void clear() {
        budgets.clear();
    }

    double budget(UUID ownerUuid) {
        return budgets.getOrDefault(ownerUuid, 0.0D);
    }
}
