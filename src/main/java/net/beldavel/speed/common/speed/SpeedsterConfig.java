/*
 * Record holding one warp speed in km/h. Its constructor calls ScalarMath.requireFinite and
 * rejects negatives, and DEFAULT sets 20 km/h.
 */
package net.beldavel.speed.common.speed;

import net.beldavel.speed.common.math.ScalarMath;

public record SpeedsterConfig(double warpSpeedKmh) {

    public static final SpeedsterConfig DEFAULT = new SpeedsterConfig(20.0);

    public SpeedsterConfig {
        ScalarMath.requireFinite(warpSpeedKmh, "warpSpeedKmh");

        if (warpSpeedKmh < 0.0) {
            throw new IllegalArgumentException("warpSpeedKmh must not be negative");
        }
    }
}
