/*
 * Runs one server-wide temporal sync in a fixed order. First it walks every entity in every level,
 * refreshes the temporal field of each affected entity, and stores it in the shared field
 * registry. Then it ticks the temporal runtime, broadcasts per-entity time rates only when they
 * change, and drops cached rates for entities that have vanished. Last, it sends each player the
 * fields in their dimension, plus speedster air state and their own speed and audio state. Rates
 * are read only after the runtime tick, so they reflect this tick's fields.
 */
package net.beldavel.speed.neoforge.server.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.beldavel.speed.common.audio.AudioState;
import net.beldavel.speed.common.audio.TemporalAudio;
import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.neoforge.network.ServerPacketTransport;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.beldavel.speed.neoforge.server.temporal.TemporalEntityAccess;
import net.beldavel.speed.server.runtime.TemporalField;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.beldavel.speed.server.temporal.TemporalFieldRegistry;
import net.beldavel.speed.server.temporal.TemporalRuntime;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TemporalStateSynchronizer {
    private final TemporalFieldRegistry fields;
    private final TemporalRuntime temporalRuntime;
    /**
     * Last rate broadcast for each entity UUID, used to skip repeat packets; entries for vanished
     * entities are pruned on every sync.
     */
    private final Map<UUID, Double> lastBroadcastEntityRates = new HashMap<>();

    private ServerPacketTransport packetTransport = ServerPacketTransport.UNCONFIGURED;

    public TemporalStateSynchronizer(TemporalFieldRegistry fields, TemporalRuntime temporalRuntime) {
        this.fields = fields;
        this.temporalRuntime = temporalRuntime;
    }

    public void configurePacketTransport(ServerPacketTransport packetTransport) {
        this.packetTransport = Objects.requireNonNull(packetTransport, "packetTransport");
    }

    public void sync(
            MinecraftServer server,
            TemporalConfig config,
            Map<UUID, SpeedsterRuntime> speedsters,
            TemporalEntityAccess access
    ) {
        // Every entity is recorded here, unaffected ones included, so their cached rates survive
        // the pruning step below.
        Set<UUID> activeEntityUuids = new HashSet<>();

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                activeEntityUuids.add(entity.getUUID());

                // Unaffected entities get no field update, but the second pass still checks their
                // rate for a broadcast.
                if (access.isUnaffected(entity)) {
                    continue;
                }

                TemporalField runtime = access.runtimeFor(entity);
                access.updateRuntimeState(entity, level, runtime);
                fields.put(runtime);
            }
        }

        // Must run after every field has been put into the registry and before any rate is read in
        // the second pass.
        temporalRuntime.tick(config);

        // A second full walk of the levels, because rates are only valid once the runtime has
        // ticked.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                broadcastEntityRateIfChanged(entity, access.getOwnRate(entity));
            }
        }

        // Forget rates of entities that no longer exist in any level
        lastBroadcastEntityRates.keySet().retainAll(activeEntityUuids);
        syncTemporalFields(server);
        syncPlayerStates(server, speedsters, access);
    }

    public void sendEntityRate(ServerPlayer player, Entity entity, double ownRate) {
        packetTransport.sendToPlayer(player, new EntityTemporalRatePayload(entity.getUUID(), ownRate));
    }

    public void sendSpeedsterAirState(
            ServerPlayer player,
            ServerPlayer target,
            SpeedsterRuntimeSnapshot snapshot
    ) {
        packetTransport.sendToPlayer(player, createSpeedsterAirStatePayload(target.getUUID(), snapshot));
    }

    public void sendInactiveSpeedsterAirState(ServerPlayer player, ServerPlayer target) {
        packetTransport.sendToPlayer(player, SpeedsterAirStatePayload.inactive(target.getUUID()));
    }

    public void clear() {
        lastBroadcastEntityRates.clear();
    }

    private void broadcastEntityRateIfChanged(Entity entity, double ownRate) {
        // put stores the new rate and returns the old one, so the cache is updated whether or not
        // a packet goes out.
        Double previousRate = lastBroadcastEntityRates.put(entity.getUUID(), ownRate);

        // A newly seen entity at normal rate needs no update
        if (previousRate == null && Double.compare(ownRate, 1.0D) == 0) {
            return;
        }

        if (previousRate != null && Double.compare(previousRate, ownRate) == 0) {
            return;
        }

        EntityTemporalRatePayload payload = new EntityTemporalRatePayload(entity.getUUID(), ownRate);
        packetTransport.sendToTrackingEntity(entity, payload);

        // A player entity also gets its own rate sent directly, separate from the packet to the
        // players tracking it.
        if (entity instanceof ServerPlayer player) {
            packetTransport.sendToPlayer(player, payload);
        }
    }

    private void syncTemporalFields(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The level's dimension identifier as a string; a field is included only if its
            // dimension string matches it exactly.
            String dimension = player.level().dimension().identifier().toString();
            List<TemporalFieldsPayload.Field> visibleFields = fields.getActiveFields().stream()
                    .filter(field -> dimension.equals(field.getDimension()))
                    .map(field -> new TemporalFieldsPayload.Field(
                            field.getUuid(),
                            field.getDimension(),
                            field.getX(),
                            field.getY(),
                            field.getZ(),
                            field.getFieldRate(),
                            field.getRadius()
                    ))
                    .toList();

            // Sent on every sync even when the list is empty, so each player is given the whole
            // current set of visible fields each time.
            packetTransport.sendToPlayer(player, new TemporalFieldsPayload(visibleFields));
        }
    }

    private void syncPlayerStates(
            MinecraftServer server,
            Map<UUID, SpeedsterRuntime> speedsters,
            TemporalEntityAccess access
    ) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players without a speedster runtime get an inactive air state and no speed state
            // packet.
            SpeedsterRuntime runtime = speedsters.get(player.getUUID());
            SpeedsterRuntimeSnapshot snapshot = runtime == null ? null : runtime.getSnapshot();
            packetTransport.sendToTrackingEntity(
                    player,
                    createSpeedsterAirStatePayload(player.getUUID(), snapshot)
            );

            if (runtime == null || snapshot == null) {
                continue;
            }

            double currentSpeedKmh = snapshot.currentSpeedKmh();
            double temporalRate = runtime.getFieldRate();
            double ownRate = access.getOwnRate(player);
            // True only when the runtime forces warp, the current mode is WARP, and the player
            // selected a mode other than WARP.
            boolean forcedWarp = runtime.isWarpForced()
                    && snapshot.speedMode() == SpeedMode.WARP
                    && snapshot.selectedMode() != SpeedMode.WARP;
            // Audio rate and audibility come from the player's speed combined with the field rate
            // and the entity's own rate.
            AudioState audioState = TemporalAudio.calculateAudioState(currentSpeedKmh, temporalRate, ownRate);

            packetTransport.sendToPlayer(
                    player,
                    new PlayerSpeedStatePayload(
                    audioState.rate(),
                    currentSpeedKmh,
                    snapshot.movementSpeedKmh(),
                    snapshot.showSpeedKmh(),
                    snapshot.maxSpeedKmh(),
                    snapshot.speedPotential(),
                    temporalRate,
                    ownRate,
                    snapshot.targetPower(),
                            audioState.soundsAudible(),
                            snapshot.warpActive(),
                            forcedWarp,
                            snapshot.selectedMode()
                    )
            );
        }
    }

    /**
     * A null snapshot gives the inactive payload. Otherwise the speed and field rate are narrowed
     * to float, and the first flag is true only when the selected mode is SPEED.
     */
    static SpeedsterAirStatePayload createSpeedsterAirStatePayload(
            UUID playerUuid,
            SpeedsterRuntimeSnapshot snapshot
    ) {
        if (snapshot == null) {
            return SpeedsterAirStatePayload.inactive(playerUuid);
        }

        return new SpeedsterAirStatePayload(
                playerUuid,
                (float) snapshot.currentSpeedKmh(),
                (float) snapshot.fieldRate(),
                snapshot.selectedMode() == SpeedMode.SPEED,
                snapshot.warpActive()
        );
    }
}
