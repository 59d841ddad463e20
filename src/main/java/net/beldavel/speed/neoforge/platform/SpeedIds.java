/*
 * Holds the mod's namespace string, used to build payload identifiers.
 */
package net.beldavel.speed.neoforge.platform;

public final class SpeedIds {
    public static final String MOD_ID = "speed";

    private SpeedIds() {
    }
}
