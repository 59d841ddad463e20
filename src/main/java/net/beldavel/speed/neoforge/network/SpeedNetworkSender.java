/*
 * A single shared transport that wraps each payload in a vanilla custom-payload packet. It sends
 * that packet either to every player tracking an entity, through the server level's chunk source,
 * or to one player's connection.
 */
package net.beldavel.speed.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Sends payloads through vanilla calls, so NeoForge and Fabric share it. */
public final class SpeedNetworkSender implements ServerPacketTransport {

  public static final SpeedNetworkSender INSTANCE = new SpeedNetworkSender();

  private SpeedNetworkSender() {}

  @Override
  public void sendToTrackingEntity(Entity entity, CustomPacketPayload payload) {
    // An entity that is not in a server level, such as one on the client, makes this call do
    // nothing.
    if (entity.level() instanceof ServerLevel level) {
      level.getChunkSource().sendToTrackingPlayers(entity, new ClientboundCustomPayloadPacket(payload));
    }
  }

  @Override
  public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
    player.connection.send(new ClientboundCustomPayloadPacket(payload));
  }
}
