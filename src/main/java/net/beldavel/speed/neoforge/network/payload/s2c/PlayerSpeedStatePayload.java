/*
 * Packs a player's speed readings, flags and selected mode into one payload. The codec writes nine
 * doubles, three booleans and the mode ordinal as a VarInt. The decoder reads them back in the
 * record's component order, relying on left-to-right argument evaluation. Any added or reordered
 * component must therefore change in the writer, the reader and the constructor call together.
 * readSpeedMode guards the one decoded value that can fall outside a valid range.
 */
package net.beldavel.speed.neoforge.network.payload.s2c;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.platform.SpeedIds;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PlayerSpeedStatePayload(
        double rate,
        double currentSpeedKmh,
        double movementSpeedKmh,
        double showSpeedKmh,
        double maxSpeedKmh,
        double speedPotential,
        double temporalRate,
        double ownRate,
        double targetPower,
        boolean soundsAudible,
        boolean warpActive,
        boolean forcedWarp,
        SpeedMode selectedMode
) implements CustomPacketPayload {
    public static final Type<PlayerSpeedStatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SpeedIds.MOD_ID, "player_speed_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerSpeedStatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeDouble(payload.rate());
                buffer.writeDouble(payload.currentSpeedKmh());
                buffer.writeDouble(payload.movementSpeedKmh());
                buffer.writeDouble(payload.showSpeedKmh());
                buffer.writeDouble(payload.maxSpeedKmh());
                buffer.writeDouble(payload.speedPotential());
                buffer.writeDouble(payload.temporalRate());
                buffer.writeDouble(payload.ownRate());
                buffer.writeDouble(payload.targetPower());
                buffer.writeBoolean(payload.soundsAudible());
                buffer.writeBoolean(payload.warpActive());
                buffer.writeBoolean(payload.forcedWarp());
                // Sending the ordinal ties the wire form to the declaration order of the SpeedMode
                // constants, so both ends need the same enum order; inserting a constant shifts
                // every later id.
                buffer.writeVarInt(payload.selectedMode().ordinal());
            },
            buffer -> new PlayerSpeedStatePayload(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    readSpeedMode(buffer.readVarInt())
            )
    );

    /**
     * Maps a decoded ordinal back to a SpeedMode and rejects ids outside 0..length-1; if SpeedMode
     * had three constants, an id of 3 or -1 would throw instead of indexing past the array.
     */
    private static SpeedMode readSpeedMode(int modeId) {
        SpeedMode[] modes = SpeedMode.values();
        if (modeId < 0 || modeId >= modes.length) {
            throw new IllegalArgumentException("Invalid speed mode: " + modeId);
        }

        return modes[modeId];
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
