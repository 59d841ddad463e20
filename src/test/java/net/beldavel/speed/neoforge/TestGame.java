/*
 * Wraps a Game whose shown lines are collected in shown, and, once startRecordingPayloads is
 * called, a ClientPayloadConsumer that appends each payload reaching Dev's client to received.
 * Both lists only grow. Callers read what one action produced by remembering the list size
 * beforehand and slicing afterwards, as run() does; received() and last() filter the mixed payload
 * list by type.
 */
package net.beldavel.speed.neoforge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.beldavel.speed.neoforge.network.ClientPayloadBridge;
import net.beldavel.speed.neoforge.network.ClientPayloadConsumer;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import standin.Game;

/** One stand-in game per test JVM, with what it showed and what reached Dev's client. */
public final class TestGame {
    /**
     * Every line the game shows, appended in order through shown::add.
     */
    public final List<String> shown = new ArrayList<>();
    /**
     * Payloads of all kinds, in arrival order.
     */
    final List<Object> received = new ArrayList<>();
    public final Game game;

    public TestGame(Path folder) {
        this(folder, "neoforge");
    }

    public TestGame(Path folder, String loader) {
        game = new Game(folder, loader, shown::add);
    }

    /** Starts the game and records the payloads that reach Dev's client. */
    TestGame startRecordingPayloads() {
        // The game is started before the consumer is installed; only payloads arriving after
        // configure are recorded.
        game.start();
        // All five payload types go into the same list.
        ClientPayloadBridge.configure(new ClientPayloadConsumer() {
            @Override
            public void accept(EntityTemporalRatePayload payload) {
                received.add(payload);
            }

            @Override
            public void accept(TemporalFieldsPayload payload) {
                received.add(payload);
            }

            @Override
            public void accept(PlayerSpeedStatePayload payload) {
                received.add(payload);
            }

            @Override
            public void accept(SpeedsterAirStatePayload payload) {
                received.add(payload);
            }

            @Override
            public void accept(SonicBoomPayload payload) {
                received.add(payload);
            }
        });
        return this;
    }

    /** Runs a chat command as Dev and returns what was shown. */
    public String run(String command) {
        // Takes the size before the command; if nothing is shown, the result is an empty string.
        int from = shown.size();
        game.command(command);
        return String.join("\n", shown.subList(from, shown.size()));
    }

    <T> List<T> received(Class<T> type) {
        // Keeps arrival order and returns an unmodifiable list.
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    <T> T last(Class<T> type) {
        List<T> all = received(type);
        // Returns null when no payload of that type has arrived.
        return all.isEmpty() ? null : all.getLast();
    }
}
