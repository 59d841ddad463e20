// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: the
// client's payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * Returns nothing in this stub, while Fabric API returns false when the type already has a
     * receiver.
     */
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                            PlayPayloadHandler<T> handler) {
        Connection.<T>registerHandler(true, type,
                (payload, player) -> handler.receive(payload, new Context(Minecraft.getInstance())));
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
