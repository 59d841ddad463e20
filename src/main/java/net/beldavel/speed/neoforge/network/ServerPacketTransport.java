/*
 * Abstraction for sending a payload from the server either to the clients tracking an entity or to
 * one player.
 */
package net.beldavel.speed.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public interface ServerPacketTransport {

  /**
   * Placeholder whose two methods both throw IllegalStateException. Sending before a real
   * transport is supplied fails with an error instead of silently dropping the packet.
   */
  ServerPacketTransport UNCONFIGURED =
      new ServerPacketTransport() {
        @Override
        public void sendToTrackingEntity(Entity entity, CustomPacketPayload payload) {
          throw new IllegalStateException("Speed server packet transport is not configured");
        }

        @Override
        public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
          throw new IllegalStateException("Speed server packet transport is not configured");
        }
      };

  void sendToTrackingEntity(Entity entity, CustomPacketPayload payload);

  void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
}
