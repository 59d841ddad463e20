/*
 * Keeps a slowed rate for each entity UUID in an unsynchronized HashMap. Only rates below 1 are
 * stored, so get falls back to 1 for any entity without an entry.
 */
package net.beldavel.speed.neoforge.client.temporal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientEntityTemporalRates {

    private static final Map<UUID, Double> RATES = new HashMap<>();

    private ClientEntityTemporalRates() {
    }

    /**
     * A rate of 1 or more, or a non-finite one, removes the entry. Negatives are stored as 0, so
     * -0.2 becomes 0.
     */
    public static void apply(UUID entityUuid, double rate) {
        if (!Double.isFinite(rate) || rate >= 1.0D) {
            RATES.remove(entityUuid);
            return;
        }

        RATES.put(entityUuid, Math.max(0.0D, rate));
    }

    public static double get(UUID entityUuid) {
        return RATES.getOrDefault(entityUuid, 1.0D);
    }

    public static void remove(UUID entityUuid) {
        RATES.remove(entityUuid);
    }

    public static void clear() {
        RATES.clear();
    }
}
