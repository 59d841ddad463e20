/*
 * Registers client-side receivers for five server-to-client payload types, each forwarding the
 * decoded payload to the matching SpeedNeoForgeClient method.
 */
package net.beldavel.speed.fabric.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;

public final class SpeedClientNetworkRegistrar {
    private SpeedClientNetworkRegistrar() {
    }

    /**
     * Called from the client entrypoint during setup, before any of these payloads can arrive.
     */
    public static void register() {
        // Receivers run on the network thread, so each handler queues its work with
        // context.client().execute and the payload is applied later on the client main thread,
        // where game state is normally changed.
        ClientPlayNetworking.registerGlobalReceiver(EntityTemporalRatePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        SpeedNeoForgeClient.applyEntityTemporalRate(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TemporalFieldsPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        SpeedNeoForgeClient.applyTemporalFields(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerSpeedStatePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        SpeedNeoForgeClient.applyPlayerSpeedState(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SpeedsterAirStatePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        SpeedNeoForgeClient.applySpeedsterAirState(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SonicBoomPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        SpeedNeoForgeClient.playSonicBoom(payload)));
    }
}
