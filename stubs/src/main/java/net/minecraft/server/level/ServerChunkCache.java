// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: which players track which
// entities (those within the view distance), and sending to them.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private static final BiConsumer<ServerPlayer, Entity> NONE = (player, entity) -> {
    };

    private final ServerLevel level;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    /** Set by the loader: called when a player starts or stops tracking an entity. */
    public BiConsumer<ServerPlayer, Entity> onStartTracking = NONE;
    public BiConsumer<ServerPlayer, Entity> onStopTracking = NONE;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : seenBy.getOrDefault(entity, Set.of())) {
            player.connection.send(packet);
        }
    }

    public void updateTracking() {
        // One straight-line range for every entity, 10 chunks * 16 = 160 blocks; vanilla tracks
        // each entity type within its own range, capped by the view distance.
        double range = level.getServer().getPlayerList().getViewDistance() * 16.0;
        for (Entity entity : level.getAllEntities()) {
            Set<ServerPlayer> watchers = seenBy.computeIfAbsent(entity, ignored -> new HashSet<>());
            for (ServerPlayer player : level.players()) {
                boolean inRange = player != entity && player.distanceTo(entity) <= range;
                if (inRange && watchers.add(player)) {
                    onStartTracking.accept(player, entity);
                } else if (!inRange && watchers.remove(player)) {
                    onStopTracking.accept(player, entity);
                }
            }
        }
        seenBy.entrySet().removeIf(entry -> {
            if (entry.getKey().isRemoved() || entry.getKey().level() != level) {
                entry.getValue().forEach(player -> onStopTracking.accept(player, entry.getKey()));
                return true;
            }
            return false;
        });
        seenBy.values().forEach(watchers -> watchers.removeIf(player -> player.isRemoved()));
    }
}
