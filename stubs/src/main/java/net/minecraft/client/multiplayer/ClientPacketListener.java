// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: sends the client's
// payloads to the server over the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(CustomPacketPayload payload) {
        connection.sendToServer(payload);
    }
}
