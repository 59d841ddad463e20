/*
 * Detects the tick on which a player's speed crosses the sound barrier, applies a one-off 1.1x
 * speed boost through the player's runtime, and sends a sonic boom payload to nearby trackers and
 * to the player. The last seen speed for each player is kept in a map between calls, so remove or
 * clear must be called when players leave or the server stops.
 */
package net.beldavel.speed.neoforge.server.sonic;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.beldavel.speed.common.audio.TemporalAudio;
import net.beldavel.speed.common.speed.SpeedsterConfig;
import net.beldavel.speed.neoforge.network.ServerPacketTransport;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SonicBoomService {
    private static final double TRANSITION_SPEED_MULTIPLIER = 1.1D;

    /**
     * Speed from the previous call per player UUID; a player with no entry is treated as having
     * been at 0 km/h.
     */
    private final Map<UUID, Double> previousSpeeds = new HashMap<>();

    private ServerPacketTransport packetTransport = ServerPacketTransport.UNCONFIGURED;

    public void configurePacketTransport(ServerPacketTransport packetTransport) {
        this.packetTransport = Objects.requireNonNull(packetTransport, "packetTransport");
    }

    public SpeedsterRuntimeSnapshot applyTransition(
            ServerPlayer player,
            SpeedsterRuntime runtime,
            SpeedsterState state,
            SpeedsterConfig config,
            SpeedsterRuntimeSnapshot snapshot
    ) {
        double currentSpeed = snapshot.currentSpeedKmh();
        // The old value is read before it is overwritten, so each call compares against the speed
        // of the call just before it; the map is updated even when no boom fires.
        double previousSpeed = previousSpeeds.getOrDefault(player.getUUID(), 0.0D);
        previousSpeeds.put(player.getUUID(), currentSpeed);

        if (!TemporalAudio.crossedSoundBarrier(previousSpeed, currentSpeed)) {
            return snapshot;
        }

        // The returned boosted snapshot replaces the caller's snapshot, so its speed, not the
        // pre-boost one, goes into the payload.
        SpeedsterRuntimeSnapshot boostedSnapshot = runtime.applyTransientSpeedBoost(
                state,
                config,
                TRANSITION_SPEED_MULTIPLIER
        );
        Vec3 direction = player.getDeltaMovement();

        // Nearly stationary: use the view direction for the boom instead
        if (direction.lengthSqr() <= 1.0E-8D) {
            direction = player.getLookAngle();
        }

        // Normalised so the payload carries a unit direction whatever the player's actual speed.
        direction = direction.normalize();

        SonicBoomPayload payload = new SonicBoomPayload(
                player.getUUID(),
                player.getX(),
                player.getY(),
                player.getZ(),
                direction.x,
                direction.y,
                direction.z,
                boostedSnapshot.currentSpeedKmh(),
                boostedSnapshot.warpActive()
        );

        packetTransport.sendToTrackingEntity(player, payload);
        packetTransport.sendToPlayer(player, payload);
        return boostedSnapshot;
    }

    public void remove(UUID playerUuid) {
        previousSpeeds.remove(playerUuid);
    }

    public void clear() {
        previousSpeeds.clear();
    }
}
