/*
 * Describes one player's speed and warp state as a compact payload: a UUID, two floats and two
 * booleans, written and read in that same order. The inactive factory gives a fixed off-state for
 * a given player, so callers need not repeat its values.
 */
package net.beldavel.speed.neoforge.network.payload.s2c;

import java.util.UUID;

import net.beldavel.speed.neoforge.platform.SpeedIds;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedsterAirStatePayload(
        UUID playerUuid,
        float currentSpeedKmh,
        float effectRate,
        boolean speedModeActive,
        boolean warpActive
) implements CustomPacketPayload {
    public static final Type<SpeedsterAirStatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SpeedIds.MOD_ID, "speedster_air_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedsterAirStatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.playerUuid());
                // Floats take four bytes each here, unlike the doubles in the other speed
                // payloads, so the receiving side gets less precision.
                buffer.writeFloat(payload.currentSpeedKmh());
                buffer.writeFloat(payload.effectRate());
                buffer.writeBoolean(payload.speedModeActive());
                buffer.writeBoolean(payload.warpActive());
            },
            buffer -> new SpeedsterAirStatePayload(
                    buffer.readUUID(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            )
    );

    /**
     * Returns zero speed, an effect rate of 1.0 and both flags false; only the UUID differs from
     * one player to another.
     */
    public static SpeedsterAirStatePayload inactive(UUID playerUuid) {
        return new SpeedsterAirStatePayload(playerUuid, 0.0f, 1.0f, false, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
