/*
 * Static hand-off point for server-to-client payloads. Each accept overload forwards to whichever
 * ClientPayloadConsumer configure installed last. Until configure is called, payloads go to NO_OP
 * and are ignored.
 */
package net.beldavel.speed.neoforge.network;

import java.util.Objects;

import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;

public final class ClientPayloadBridge {

  /**
   * Volatile, so a consumer installed on one thread is visible to the thread that delivers
   * payloads.
   */
  private static volatile ClientPayloadConsumer consumer = ClientPayloadConsumer.NO_OP;

  private ClientPayloadBridge() {}

  public static void configure(ClientPayloadConsumer consumer) {
    // Null is rejected with a NullPointerException, so the field never becomes null and accept
    // needs no check.
    ClientPayloadBridge.consumer = Objects.requireNonNull(consumer, "consumer");
  }

  public static void accept(EntityTemporalRatePayload payload) {
    consumer.accept(payload);
  }

  public static void accept(TemporalFieldsPayload payload) {
    consumer.accept(payload);
  }

  public static void accept(PlayerSpeedStatePayload payload) {
    consumer.accept(payload);
  }

  public static void accept(SpeedsterAirStatePayload payload) {
    consumer.accept(payload);
  }

  public static void accept(SonicBoomPayload payload) {
    consumer.accept(payload);
  }
}
