/*
 * A server-to-client payload carrying the owner's UUID, a position, a direction, a speed in km/h
 * and a warp flag, registered under the mod namespace as "sonic_boom". Its codec writes the fields
 * in a fixed order and reads them back in that same order.
 */
package net.beldavel.speed.neoforge.network.payload.s2c;

import java.util.UUID;

import net.beldavel.speed.neoforge.platform.SpeedIds;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SonicBoomPayload(
        UUID ownerUuid,
        double x,
        double y,
        double z,
        double directionX,
        double directionY,
        double directionZ,
        double speedKmh,
        boolean warpActive
) implements CustomPacketPayload {
    /**
     * The client and the server must both register this same identifier, or the packet cannot be
     * matched to its codec.
     */
    public static final Type<SonicBoomPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SpeedIds.MOD_ID, "sonic_boom"));

    /**
     * The encoded size is fixed at 73 bytes: 16 for the UUID as two longs, 7 doubles of 8 bytes
     * each, and 1 for the boolean. The reader relies on Java evaluating constructor arguments from
     * left to right, so any new field needs the same position in the writer, the reader and the
     * record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SonicBoomPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.ownerUuid());
                buffer.writeDouble(payload.x());
                buffer.writeDouble(payload.y());
                buffer.writeDouble(payload.z());
                buffer.writeDouble(payload.directionX());
                buffer.writeDouble(payload.directionY());
                buffer.writeDouble(payload.directionZ());
                buffer.writeDouble(payload.speedKmh());
                buffer.writeBoolean(payload.warpActive());
            },
            buffer -> new SonicBoomPayload(
                    buffer.readUUID(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
