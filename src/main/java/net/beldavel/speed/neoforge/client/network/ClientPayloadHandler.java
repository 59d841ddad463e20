/*
 * Receives the five server-to-client speed payloads and passes each to ClientPayloadBridge.accept
 * through the payload context's work queue. NeoForge's enqueueWork runs the bridge call on the
 * client's main thread instead of the network thread that decoded the packet. Each handler does
 * nothing beyond that enqueue, so payloads reach the bridge in queue order.
 */
package net.beldavel.speed.neoforge.client.network;

import net.beldavel.speed.neoforge.network.ClientPayloadBridge;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side payload handlers. Every handler is enqueued onto the client thread before the
 * payload is passed to {@link ClientPayloadBridge}.
 */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void handleEntityTemporalRate(
            EntityTemporalRatePayload payload,
            IPayloadContext context
    ) {
        // The lambda captures the payload. The handler returns at once, and the bridge call
        // happens later on the main thread.
        context.enqueueWork(() -> ClientPayloadBridge.accept(payload));
    }

    public static void handleTemporalFields(
            TemporalFieldsPayload payload,
            IPayloadContext context
    ) {
        context.enqueueWork(() -> ClientPayloadBridge.accept(payload));
    }

    public static void handlePlayerSpeedState(
            PlayerSpeedStatePayload payload,
            IPayloadContext context
    ) {
        context.enqueueWork(() -> ClientPayloadBridge.accept(payload));
    }

    public static void handleSpeedsterAirState(
            SpeedsterAirStatePayload payload,
            IPayloadContext context
    ) {
        context.enqueueWork(() -> ClientPayloadBridge.accept(payload));
    }

    public static void handleSonicBoom(
            SonicBoomPayload payload,
            IPayloadContext context
    ) {
        context.enqueueWork(() -> ClientPayloadBridge.accept(payload));
    }
}
