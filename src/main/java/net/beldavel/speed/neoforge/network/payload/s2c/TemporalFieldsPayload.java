/*
 * Sends a list of temporal fields, each made of an owner UUID, a dimension string, a position, a
 * rate and a radius. The encoder writes a VarInt count, then each field's seven values in order.
 * The decoder checks that count against MAX_FIELDS before allocating, then rebuilds the list. The
 * compact constructor copies and bounds the list, so every instance, whether decoded or built in
 * code, holds at most 1024 fields.
 */
package net.beldavel.speed.neoforge.network.payload.s2c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.beldavel.speed.neoforge.platform.SpeedIds;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TemporalFieldsPayload(List<Field> fields) implements CustomPacketPayload {
    /**
     * Upper bound shared by decoding and construction; a count of 1025 is rejected at either
     * point.
     */
    private static final int MAX_FIELDS = 1024;

    public static final Type<TemporalFieldsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SpeedIds.MOD_ID, "temporal_fields"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TemporalFieldsPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.fields().size());
                for (Field field : payload.fields()) {
                    buffer.writeUUID(field.ownerUuid());
                    buffer.writeUtf(field.dimension());
                    buffer.writeDouble(field.x());
                    buffer.writeDouble(field.y());
                    buffer.writeDouble(field.z());
                    buffer.writeDouble(field.fieldRate());
                    buffer.writeDouble(field.radius());
                }
            },
            buffer -> {
                int fieldCount = buffer.readVarInt();
                // readVarInt can yield a negative or huge value from a malformed buffer, and this
                // check runs before new ArrayList so a bad count cannot trigger a large
                // allocation.
                if (fieldCount < 0 || fieldCount > MAX_FIELDS) {
                    throw new IllegalArgumentException("Invalid temporal field count: " + fieldCount);
                }

                List<Field> fields = new ArrayList<>(fieldCount);
                for (int index = 0; index < fieldCount; index++) {
                    fields.add(new Field(
                            buffer.readUUID(),
                            buffer.readUtf(),
                            buffer.readDouble(),
                            buffer.readDouble(),
                            buffer.readDouble(),
                            buffer.readDouble(),
                            buffer.readDouble()
                    ));
                }

                return new TemporalFieldsPayload(fields);
            }
    );

    public TemporalFieldsPayload {
        // List.copyOf stores an unmodifiable list detached from the caller's list, and it throws
        // on a null list or a null element.
        fields = List.copyOf(fields);
        if (fields.size() > MAX_FIELDS) {
            throw new IllegalArgumentException("Too many temporal fields: " + fields.size());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Field(
            UUID ownerUuid,
            String dimension,
            double x,
            double y,
            double z,
            double fieldRate,
            double radius
    ) {
    }
}
