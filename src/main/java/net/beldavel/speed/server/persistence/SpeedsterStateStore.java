/*
 * Keeps one speedster state per account UUID in memory and runs a change callback whenever
 * getOrCreate or update adds or replaces an entry. Both of those methods build missing entries
 * through createDefaultState, which checks that the factory's result carries the requested UUID.
 * snapshot and restore convert the whole map to and from a SpeedsterSaveSnapshot, and restore
 * replaces every entry without running the callback.
 */
package net.beldavel.speed.server.persistence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.beldavel.speed.server.speedster.SpeedsterState;

public final class SpeedsterStateStore {
    private final Map<UUID, SpeedsterState> speedsters = new HashMap<>();
    private final Function<UUID, SpeedsterState> defaultStateFactory;
    /**
     * Runs after each insertion or replacement made through getOrCreate or update, but not after
     * restore.
     */
    private final Runnable onChanged;

    public SpeedsterStateStore() {
        this(SpeedsterState::defaults, () -> {
        });
    }

    public SpeedsterStateStore(Runnable onChanged) {
        this(SpeedsterState::defaults, onChanged);
    }

    public SpeedsterStateStore(
            Function<UUID, SpeedsterState> defaultStateFactory,
            Runnable onChanged
    ) {
        this.defaultStateFactory = Objects.requireNonNull(defaultStateFactory, "defaultStateFactory");
        this.onChanged = Objects.requireNonNull(onChanged, "onChanged");
    }

    /**
     * Unlike getOrCreate, this never creates or stores a default state, so a missing account gives
     * an empty Optional.
     */
    public Optional<SpeedsterState> find(UUID accountUuid) {
        return Optional.ofNullable(speedsters.get(requireAccountUuid(accountUuid)));
    }

    public SpeedsterState getOrCreate(UUID accountUuid) {
        UUID uuid = requireAccountUuid(accountUuid);
        SpeedsterState existing = speedsters.get(uuid);
        if (existing != null) {
            return existing;
        }

        SpeedsterState created = createDefaultState(uuid);
        speedsters.put(uuid, created);
        onChanged.run();
        return created;
    }

    /**
     * Applies updater to the stored state, or to a fresh default if there is none. The result is
     * stored only when the entry is new or the result differs by equals, so an unchanged result
     * skips the callback. A default that the updater returns unchanged is still stored because
     * existing is null.
     */
    public SpeedsterState update(UUID accountUuid, UnaryOperator<SpeedsterState> updater) {
        UUID uuid = requireAccountUuid(accountUuid);
        UnaryOperator<SpeedsterState> nonNullUpdater = Objects.requireNonNull(updater, "updater");
        SpeedsterState existing = speedsters.get(uuid);
        SpeedsterState current = existing != null ? existing : createDefaultState(uuid);
        SpeedsterState updated = Objects.requireNonNull(nonNullUpdater.apply(current), "updater result");
        // Rejects a result whose own UUID differs from the key it would be stored under.
        if (!uuid.equals(updated.getAccountUuid())) {
            throw new IllegalArgumentException("Updated state UUID does not match requested UUID");
        }

        if (existing == null || !existing.equals(updated)) {
            speedsters.put(uuid, updated);
            onChanged.run();
        }
        return updated;
    }

    public SpeedsterSaveSnapshot snapshot() {
        return new SpeedsterSaveSnapshot(List.copyOf(speedsters.values()));
    }

    /**
     * Builds the replacement map before clearing, and the snapshot has already rejected duplicate
     * UUIDs, so no put here overwrites another state.
     */
    public void restore(SpeedsterSaveSnapshot snapshot) {
        SpeedsterSaveSnapshot nonNullSnapshot = Objects.requireNonNull(snapshot, "snapshot");
        Map<UUID, SpeedsterState> restored = new LinkedHashMap<>();
        for (SpeedsterState state : nonNullSnapshot.speedsters()) {
            restored.put(state.getAccountUuid(), state);
        }
        speedsters.clear();
        speedsters.putAll(restored);
    }

    private static UUID requireAccountUuid(UUID accountUuid) {
        return Objects.requireNonNull(accountUuid, "accountUuid");
    }

    private SpeedsterState createDefaultState(UUID accountUuid) {
        SpeedsterState state = Objects.requireNonNull(
                defaultStateFactory.apply(accountUuid),
                "defaultStateFactory result"
        );
        if (!accountUuid.equals(state.getAccountUuid())) {
            throw new IllegalArgumentException("Default state UUID does not match requested UUID");
        }
        return state;
    }
}
