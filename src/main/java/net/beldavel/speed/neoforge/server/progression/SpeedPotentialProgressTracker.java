/*
 * Buffers each player's speed potential gains from horizontal movement until they are drained. The
 * public recordMovement reads the config, the runtime snapshot and the player's state, then passes
 * plain values to the package-private overload. That overload measures the horizontal distance,
 * asks SpeedPotentialProgression for the gain and adds it to the player's entry. drain and
 * drainAll return the buffered totals and remove them, so each gain is handed out at most once.
 * clear throws totals away without returning them.
 */
package net.beldavel.speed.neoforge.server.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.server.config.SpeedServerConfig;
import net.beldavel.speed.server.progression.SpeedPotentialProgression;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.minecraft.server.level.ServerPlayer;

public final class SpeedPotentialProgressTracker {
    /**
     * Squared threshold: a move shorter than 0.001 blocks (the square root of 1.0E-6) counts as no
     * movement.
     */
    static final double MIN_HORIZONTAL_MOVEMENT_SQUARED = 1.0E-6;

    private final Map<UUID, ProgressEntry> entries = new HashMap<>();

    public void recordMovement(
            ServerPlayer player,
            SpeedsterState state,
            SpeedsterRuntime runtime,
            double deltaX,
            double deltaZ
    ) {
        // When progression is disabled nothing is buffered, not even an empty entry.
        if (!SpeedServerConfig.progressionEnabled()) {
            return;
        }

        // A missing snapshot is treated as zero current power.
        SpeedsterRuntimeSnapshot snapshot = runtime.getSnapshot();

        recordMovement(
                player.getUUID(),
                deltaX,
                deltaZ,
                snapshot == null ? 0.0 : snapshot.currentPower(),
                state.isSpeedForceUnlocked(),
                state.getSelectedMode() != SpeedMode.OFF,
                player.isAlive(),
                player.isSpectator(),
                SpeedServerConfig.blocksPerSpeedPotential()
        );
    }

    void recordMovement(
            UUID playerUuid,
            double deltaX,
            double deltaZ,
            double currentPower,
            boolean speedForceUnlocked,
            boolean manuallySelected,
            boolean alive,
            boolean spectator,
            double blocksPerSpeedPotential
    ) {
        // Because the distance is already thresholded, a move below the threshold also counts as
        // not actively moving.
        double horizontalDistanceBlocks = horizontalDistance(0.0, 0.0, deltaX, deltaZ);
        boolean activelyMoving = horizontalDistanceBlocks > 0.0;

        double gain = SpeedPotentialProgression.calculateGain(
                horizontalDistanceBlocks,
                currentPower,
                speedForceUnlocked,
                manuallySelected,
                activelyMoving,
                alive,
                spectator,
                blocksPerSpeedPotential
        );

        accumulate(playerUuid, gain);
    }

    void accumulate(UUID playerUuid, double gain) {
        // Rejects NaN, infinities and negative gains, so the pending total can only grow and stays
        // finite. A zero gain still creates an entry.
        if (!Double.isFinite(gain) || gain < 0.0) {
            throw new IllegalArgumentException("gain must be finite and non-negative");
        }

        ProgressEntry entry = entries.computeIfAbsent(playerUuid, ignored -> new ProgressEntry());
        entry.pendingGain += gain;
    }

    public double drain(UUID playerUuid) {
        // Removing the entry resets the player. Unknown players drain 0.0.
        ProgressEntry entry = entries.remove(playerUuid);
        return entry == null ? 0.0 : entry.drain();
    }

    public Map<UUID, Double> drainAll() {
        Map<UUID, Double> gains = new HashMap<>();

        for (Map.Entry<UUID, ProgressEntry> entry : entries.entrySet()) {
            double gain = entry.getValue().drain();

            // Zero totals are left out of the result. The clear below still removes their entries.
            if (gain > 0.0) {
                gains.put(entry.getKey(), gain);
            }
        }

        entries.clear();
        return gains;
    }

    public void clear() {
        entries.clear();
    }

    static boolean hasHorizontalMovement(
            double startX,
            double startZ,
            double endX,
            double endZ
    ) {
        return horizontalDistance(startX, startZ, endX, endZ) > 0.0;
    }

    /**
     * Example: start (0, 0) and end (3, 4) give 25 squared, so the result is 5.0. End (0.0005, 0)
     * gives 2.5E-7, which is below the threshold, so the result is 0.0.
     */
    static double horizontalDistance(
            double startX,
            double startZ,
            double endX,
            double endZ
    ) {
        double deltaX = endX - startX;
        double deltaZ = endZ - startZ;

        double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
        return distanceSquared > MIN_HORIZONTAL_MOVEMENT_SQUARED
                ? Math.sqrt(distanceSquared)
                : 0.0;
    }

    /**
     * Holds one player's undrained gain sum. drain returns the sum and zeroes it.
     */
    private static final class ProgressEntry {
        private double pendingGain;

        private double drain() {
            double gain = pendingGain;
            pendingGain = 0.0;
            return gain;
        }
    }
}
