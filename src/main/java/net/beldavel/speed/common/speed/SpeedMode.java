/*
 * Three modes, OFF, SPEED and WARP, with no data or behaviour attached.
 */
package net.beldavel.speed.common.speed;

public enum SpeedMode {
    OFF,
    SPEED,
    WARP
}
