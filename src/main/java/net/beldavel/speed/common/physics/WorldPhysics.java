/*
 * Fixed game-wide speed limits in km/h and a minimum time rate.
 */
package net.beldavel.speed.common.physics;

public final class WorldPhysics {

    public static final double C_GAME_KMH = 5_000.0;
    public static final double SOUND_SPEED_KMH = 600.0;
    public static final double MIN_TEMPORAL_RATE = 0.00005;

    /**
     * Largest double below C_GAME_KMH, so capped speeds stay strictly under it.
     */
    public static final double MAX_PLAYER_SPEED_KMH = Math.nextDown(C_GAME_KMH);

    private WorldPhysics() {}
}
