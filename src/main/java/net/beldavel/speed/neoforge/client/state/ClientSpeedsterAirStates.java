/*
 * Tracks the last reported speed, rate and mode flags for each player UUID in a map that snapshot
 * prunes and copies. Players with neither speed mode nor warp are dropped at once, and entries not
 * refreshed within 20 game ticks expire. The map is a plain LinkedHashMap with no synchronization.
 */
package net.beldavel.speed.neoforge.client.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class ClientSpeedsterAirStates {

    private static final long TIMEOUT_TICKS = 20L;
    /**
     * Keeps insertion order, so snapshot lists players in the order they were first added; putting
     * an existing UUID again keeps its place.
     */
    private static final Map<UUID, State> STATES = new LinkedHashMap<>();

    private ClientSpeedsterAirStates() {
    }

    public static void apply(
            UUID playerUuid,
            float currentSpeedKmh,
            float effectRate,
            boolean speedModeActive,
            boolean warpActive,
            long gameTick) {
        Objects.requireNonNull(playerUuid, "playerUuid");

        // An update with both flags off removes the player instead of storing an idle entry.
        if (!speedModeActive && !warpActive) {
            STATES.remove(playerUuid);
            return;
        }

        STATES.put(playerUuid, new State(
                playerUuid,
                sanitizeSpeed(currentSpeedKmh),
                sanitizeRate(effectRate),
                speedModeActive,
                warpActive,
                gameTick
        ));
    }

    /**
     * Prunes expired entries before copying, so the returned immutable list holds only players
     * updated within the timeout. Calling it changes the map.
     */
    public static List<State> snapshot(long gameTick) {
        STATES.values().removeIf(state -> isExpired(state, gameTick));
        return List.copyOf(STATES.values());
    }

    public static void remove(UUID playerUuid) {
        STATES.remove(Objects.requireNonNull(playerUuid, "playerUuid"));
    }

    public static void clear() {
        STATES.clear();
    }

    /**
     * An entry expires once 20 ticks pass: a last update at 100 is kept at tick 119 and dropped at
     * 120. A tick earlier than the stored one also expires it, so a counter that runs backwards
     * clears the entry.
     */
    private static boolean isExpired(State state, long gameTick) {
        return gameTick < state.lastUpdateTick()
                || gameTick - state.lastUpdateTick() >= TIMEOUT_TICKS;
    }

    /**
     * NaN, infinities and negative speeds become 0; any other value is widened to double
     * unchanged.
     */
    private static double sanitizeSpeed(float speed) {
        if (!Float.isFinite(speed) || speed < 0.0F) {
            return 0.0D;
        }

        return speed;
    }

    /**
     * A non-finite rate gives 1; anything else is clamped to 0..1.
     */
    private static double sanitizeRate(float rate) {
        if (!Float.isFinite(rate)) {
            return 1.0D;
        }

        return Math.max(0.0D, Math.min(1.0D, rate));
    }

    public record State(
            UUID playerUuid,
            double currentSpeedKmh,
            double effectRate,
            boolean speedModeActive,
            boolean warpActive,
            long lastUpdateTick
    ) {

        public State {
            Objects.requireNonNull(playerUuid, "playerUuid");
        }
    }
}
