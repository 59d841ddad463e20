/*
 * Registers the mod's six payload types for two loaders. register wires them into a NeoForge
 * payload registration event, while registerServer registers the same types with Fabric's payload
 * type registry and installs the server receiver. Five types flow from server to client and, on
 * NeoForge, are handled by ClientPayloadHandler; SpeedControlPayload is the only client-to-server
 * type. Each type is paired with its own TYPE and STREAM_CODEC, so both ends must register the
 * same set for decoding to line up.
 */
package net.beldavel.speed.neoforge.network;

import net.beldavel.speed.common.network.SpeedProtocol;
import net.beldavel.speed.neoforge.client.network.ClientPayloadHandler;
import net.beldavel.speed.neoforge.network.payload.c2s.SpeedControlPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.beldavel.speed.neoforge.server.network.ServerPayloadHandler;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SpeedNetworkRegistrar {

  private SpeedNetworkRegistrar() {}

  public static void register(RegisterPayloadHandlersEvent event) {
    // NeoForge uses the version given to the registrar when negotiating this channel between
    // client and server.
    PayloadRegistrar registrar = event.registrar(SpeedProtocol.NETWORK_VERSION);

    registrar.playToClient(
        EntityTemporalRatePayload.TYPE,
        EntityTemporalRatePayload.STREAM_CODEC,
        ClientPayloadHandler::handleEntityTemporalRate);
    registrar.playToClient(
        TemporalFieldsPayload.TYPE,
        TemporalFieldsPayload.STREAM_CODEC,
        ClientPayloadHandler::handleTemporalFields);
    registrar.playToClient(
        PlayerSpeedStatePayload.TYPE,
        PlayerSpeedStatePayload.STREAM_CODEC,
        ClientPayloadHandler::handlePlayerSpeedState);
    registrar.playToClient(
        SpeedsterAirStatePayload.TYPE,
        SpeedsterAirStatePayload.STREAM_CODEC,
        ClientPayloadHandler::handleSpeedsterAirState);
    registrar.playToClient(
        SonicBoomPayload.TYPE,
        SonicBoomPayload.STREAM_CODEC,
        ClientPayloadHandler::handleSonicBoom);

    // On NeoForge, control input goes through ServerPayloadHandler.handleSpeedControl, whereas the
    // Fabric path below calls the temporal controller directly.
    registrar.playToServer(
        SpeedControlPayload.TYPE,
        SpeedControlPayload.STREAM_CODEC,
        ServerPayloadHandler::handleSpeedControl);
  }

  /** Fabric: the payload types for each direction, and the server's receiver of speed controls. */
  public static void registerServer() {
    // Fabric needs each type registered with its codec before it can be sent or received. No
    // client handlers for the five server-to-client types are registered in this method.
    PayloadTypeRegistry.playS2C().register(EntityTemporalRatePayload.TYPE, EntityTemporalRatePayload.STREAM_CODEC);
    PayloadTypeRegistry.playS2C().register(TemporalFieldsPayload.TYPE, TemporalFieldsPayload.STREAM_CODEC);
    PayloadTypeRegistry.playS2C().register(PlayerSpeedStatePayload.TYPE, PlayerSpeedStatePayload.STREAM_CODEC);
    PayloadTypeRegistry.playS2C().register(SpeedsterAirStatePayload.TYPE, SpeedsterAirStatePayload.STREAM_CODEC);
    PayloadTypeRegistry.playS2C().register(SonicBoomPayload.TYPE, SonicBoomPayload.STREAM_CODEC);
    PayloadTypeRegistry.playC2S().register(SpeedControlPayload.TYPE, SpeedControlPayload.STREAM_CODEC);

    // Fabric invokes global play receivers off the server thread. The control is therefore queued
    // with context.server().execute so it is applied on the server thread, together with the
    // sending player.
    ServerPlayNetworking.registerGlobalReceiver(
        SpeedControlPayload.TYPE,
        (payload, context) -> context.server().execute(() ->
            NeoForgeTemporalController.INSTANCE.applySpeedControl(context.player(), payload)));
  }
}
