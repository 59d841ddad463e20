/*
 * Client-to-server control message that pairs an Action with a double value. On the wire it is the
 * action's ordinal as a VarInt, followed by the value as a double.
 */
package net.beldavel.speed.neoforge.network.payload.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedControlPayload(Action action, double value) implements CustomPacketPayload {

  public static final Type<SpeedControlPayload> TYPE =
      new Type<>(Identifier.fromNamespaceAndPath("speed", "speed_control"));

  public static final StreamCodec<RegistryFriendlyByteBuf, SpeedControlPayload> STREAM_CODEC =
      StreamCodec.of(
          (buffer, payload) -> {
            // Encoding by ordinal ties the wire format to the enum's declaration order. Peers
            // whose constants are ordered differently will decode a different action.
            buffer.writeVarInt(payload.action().ordinal());
            buffer.writeDouble(payload.value());
          },
          buffer -> {
            int actionId = buffer.readVarInt();
            Action[] actions = Action.values();
            // An out-of-range id, for example 3 with three actions, throws here instead of
            // indexing past the array. The value is read only after the id passes this check.
            if (actionId < 0 || actionId >= actions.length) {
              throw new IllegalArgumentException("Invalid speed control action: " + actionId);
            }
            return new SpeedControlPayload(actions[actionId], buffer.readDouble());
          });

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public enum Action {
    TOGGLE_SPEED,
    TOGGLE_WARP,
    TARGET_POWER
  }
}
