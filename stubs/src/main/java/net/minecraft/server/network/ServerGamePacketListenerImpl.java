// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: sends a player's
// packets over its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Only custom payload packets are passed on, and any other packet is dropped; vanilla
        // sends every packet.
        if (packet instanceof ClientboundCustomPayloadPacket(var payload)) {
            connection.sendToClient(payload);
        }
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
