/*
 * Tests SpeedsterStateStore and SpeedsterSaveSnapshot without a running game. The store's callback
 * fires only on a creation or on an update that changes the state, and an update that returns a
 * state for another account is refused. A snapshot sorts its entries by account UUID, refuses two
 * entries for the same account, and round-trips through restore.
 */
package net.beldavel.speed.server.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.beldavel.speed.server.speedster.SpeedsterState;

import org.junit.jupiter.api.Test;

class SpeedsterStateStoreTest {

    @Test
    void notifiesOnlyOnRealChanges() {
        AtomicInteger changes = new AtomicInteger();
        // The callback counts each change notification.
        SpeedsterStateStore store = new SpeedsterStateStore(changes::incrementAndGet);
        UUID id = UUID.randomUUID();

        // Creating the entry counts once; the second getOrCreate and the identity update add
        // nothing.
        SpeedsterState created = store.getOrCreate(id);
        store.getOrCreate(id);
        store.update(id, state -> state);
        assertEquals(1, changes.get());

        store.update(id, SpeedsterState::unlockSpeedForce);
        assertEquals(2, changes.get());
        // Unlocking an already unlocked state is not a change, so the count stays at 2.
        store.update(id, SpeedsterState::unlockSpeedForce);
        assertEquals(2, changes.get());
        assertEquals(created.unlockSpeedForce(), store.find(id).orElseThrow());

        UUID other = UUID.randomUUID();
        // An update whose result carries a different account id is refused.
        assertThrows(IllegalArgumentException.class, () -> store.update(id, state -> SpeedsterState.defaults(other)));
    }

    @Test
    void snapshotIsSortedRefusesDuplicatesAndRestores() {
        // (0,1) sorts before (0,2).
        UUID low = new UUID(0, 1);
        UUID high = new UUID(0, 2);
        // Given high first, the snapshot lists low first.
        SpeedsterSaveSnapshot snapshot = new SpeedsterSaveSnapshot(
                List.of(SpeedsterState.defaults(high), SpeedsterState.defaults(low)));
        assertEquals(List.of(low, high), snapshot.speedsters().stream().map(SpeedsterState::getAccountUuid).toList());
        assertEquals(SpeedsterSaveSchema.CURRENT_VERSION, snapshot.schemaVersion());
        // The same account twice is refused even when the entries differ in potential.
        assertThrows(IllegalArgumentException.class, () -> new SpeedsterSaveSnapshot(
                List.of(SpeedsterState.defaults(low), SpeedsterState.defaults(low).withSpeedPotential(4.0))));

        SpeedsterStateStore store = new SpeedsterStateStore();
        store.getOrCreate(UUID.randomUUID());
        // Restore replaces the random entry, so the store's snapshot equals the one restored.
        store.restore(snapshot);
        assertEquals(snapshot, store.snapshot());
    }
}
