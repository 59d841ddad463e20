/*
 * Shared string constants: the mod identifier "speed", a network version string and six snake_case
 * identifiers kept in the network package, with a private constructor that prevents instances.
 */
package net.beldavel.speed.common.network;

public final class SpeedProtocol {

    public static final String MOD_ID = "speed";

    public static final String NETWORK_VERSION = "11";
    public static final String SPEED_CONTROL = "speed_control";
    public static final String ENTITY_TEMPORAL_RATE = "entity_temporal_rate";
    public static final String TEMPORAL_FIELDS = "temporal_fields";
    public static final String PLAYER_SPEED_STATE = "player_speed_state";
    public static final String SPEEDSTER_AIR_STATE = "speedster_air_state";
    public static final String SONIC_BOOM = "sonic_boom";

    private SpeedProtocol() {}
}
