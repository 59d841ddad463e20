/*
 * Hands a client's speed control packet to the temporal controller on the main server thread. The
 * packet is applied only when the sender resolves to a server-side player.
 */
package net.beldavel.speed.neoforge.server.network;

import net.beldavel.speed.neoforge.network.payload.c2s.SpeedControlPayload;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ServerPayloadHandler {
    private ServerPayloadHandler() {
    }

    public static void handleSpeedControl(
            SpeedControlPayload payload,
            IPayloadContext context
    ) {
        // enqueueWork defers the controller change from the network thread to the server thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                NeoForgeTemporalController.INSTANCE.applySpeedControl(player, payload);
            }
        });
    }
}
