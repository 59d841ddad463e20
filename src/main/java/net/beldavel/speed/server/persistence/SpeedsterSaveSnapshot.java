/*
 * Holds an immutable list of speedster states for saving. It rejects null entries and duplicate
 * account UUIDs, and orders the entries by account UUID, so equal sets of states always give the
 * same list.
 */
package net.beldavel.speed.server.persistence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.beldavel.speed.server.speedster.SpeedsterState;

public record SpeedsterSaveSnapshot(List<SpeedsterState> speedsters) {
    public SpeedsterSaveSnapshot {
        Objects.requireNonNull(speedsters, "speedsters");
        List<SpeedsterState> sorted = new ArrayList<>(speedsters.size());
        Set<UUID> accountUuids = new HashSet<>();
        for (SpeedsterState state : speedsters) {
            SpeedsterState nonNullState = Objects.requireNonNull(state, "speedsters must not contain null");
            if (!accountUuids.add(nonNullState.getAccountUuid())) {
                throw new IllegalArgumentException("Duplicate speedster UUID: " + nonNullState.getAccountUuid());
            }
            sorted.add(nonNullState);
        }
        // Sorting by UUID makes the stored order independent of the input order, such as the
        // iteration order of the store's HashMap.
        sorted.sort(Comparator.comparing(SpeedsterState::getAccountUuid));
        speedsters = List.copyOf(sorted);
    }

    /**
     * The version is not stored per instance, so every snapshot reports the current schema
     * version.
     */
    public int schemaVersion() {
        return SpeedsterSaveSchema.CURRENT_VERSION;
    }
}
