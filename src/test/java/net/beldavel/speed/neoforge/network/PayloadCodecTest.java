/*
 * Tests the network payload codecs: valid payloads must survive an encode and decode round trip
 * and compare equal, and malformed input must be refused. roundTrip encodes into one buffer and
 * decodes a new buffer built from its bytes. varInts writes raw VarInt values, so a decoder can be
 * fed a bad length or index with nothing after it.
 */
package net.beldavel.speed.neoforge.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.network.payload.c2s.SpeedControlPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        // Decoding a copy of the bytes means the write buffer's position plays no part.
        return codec.decode(new RegistryFriendlyByteBuf(buffer.toByteArray()));
    }

    private static RegistryFriendlyByteBuf varInts(int... values) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        for (int value : values) {
            buffer.writeVarInt(value);
        }
        return buffer;
    }

    @Test
    void payloadsSurviveTheirCodecs() {
        SonicBoomPayload boom = new SonicBoomPayload(UUID.randomUUID(), 1, 2, 3, 0, 0, 1, 660.0, true);
        assertEquals(boom, roundTrip(SonicBoomPayload.STREAM_CODEC, boom));
        TemporalFieldsPayload fields = new TemporalFieldsPayload(List.of(
                new TemporalFieldsPayload.Field(UUID.randomUUID(), "minecraft:overworld", 1, 2, 3, 0.5, 40)));
        assertEquals(fields, roundTrip(TemporalFieldsPayload.STREAM_CODEC, fields));
        PlayerSpeedStatePayload state = new PlayerSpeedStatePayload(
                0.5, 100, 20, 100, 800, 10, 0.4, 1, 0.75, true, true, false, SpeedMode.WARP);
        assertEquals(state, roundTrip(PlayerSpeedStatePayload.STREAM_CODEC, state));
    }

    @Test
    void malformedPayloadsAreRefused() {
        // A leading VarInt of 7 is refused by the control payload decoder.
        assertThrows(IllegalArgumentException.class, () -> SpeedControlPayload.STREAM_CODEC.decode(varInts(7)));
        // List lengths of 1025 and -1 are refused before any element is read; the constructor
        // enforces the same 1025 limit.
        assertThrows(IllegalArgumentException.class, () -> TemporalFieldsPayload.STREAM_CODEC.decode(varInts(1025)));
        assertThrows(IllegalArgumentException.class, () -> TemporalFieldsPayload.STREAM_CODEC.decode(varInts(-1)));
        assertThrows(IllegalArgumentException.class, () -> new TemporalFieldsPayload(Collections.nCopies(1025,
                new TemporalFieldsPayload.Field(UUID.randomUUID(), "minecraft:overworld", 0, 0, 0, 0.5, 1))));

        RegistryFriendlyByteBuf badMode = new RegistryFriendlyByteBuf();
        // Mirrors the state payload layout used above: nine numbers and three booleans, followed
        // by a mode index of 3, which is refused.
        for (int i = 0; i < 9; i++) {
            badMode.writeDouble(1.0);
        }
        badMode.writeBoolean(true);
        badMode.writeBoolean(true);
        badMode.writeBoolean(true);
        badMode.writeVarInt(3);
        assertThrows(IllegalArgumentException.class, () -> PlayerSpeedStatePayload.STREAM_CODEC.decode(badMode));
        // Ten zero bytes are too few for a boom payload, so reading runs past the end.
        assertThrows(IndexOutOfBoundsException.class,
                () -> SonicBoomPayload.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(new byte[10])));
    }
}
