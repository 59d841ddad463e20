/*
 * Receiver for the five server-to-client payload types. Every method defaults to doing nothing, so
 * an implementation overrides only the payloads it handles.
 */
package net.beldavel.speed.neoforge.network;

import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;

public interface ClientPayloadConsumer {

  /**
   * An instance with no overrides that ignores every payload; ClientPayloadBridge starts with it.
   */
  ClientPayloadConsumer NO_OP = new ClientPayloadConsumer() {};

  default void accept(EntityTemporalRatePayload payload) {}

  default void accept(TemporalFieldsPayload payload) {}

  default void accept(PlayerSpeedStatePayload payload) {}

  default void accept(SpeedsterAirStatePayload payload) {}

  default void accept(SonicBoomPayload payload) {}
}
