/*
 * Carries one entity's UUID and its own rate as a payload, encoded as a UUID followed by a double.
 * The decoder reads them back in that same order, so the two lambdas must change together.
 */
package net.beldavel.speed.neoforge.network.payload.s2c;

import java.util.UUID;

import net.beldavel.speed.neoforge.platform.SpeedIds;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EntityTemporalRatePayload(UUID entityUuid, double ownRate) implements CustomPacketPayload {
    public static final Type<EntityTemporalRatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SpeedIds.MOD_ID, "entity_temporal_rate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EntityTemporalRatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.entityUuid());
                buffer.writeDouble(payload.ownRate());
            },
            buffer -> new EntityTemporalRatePayload(buffer.readUUID(), buffer.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
