/*
 * Immutable readout of one speedster runtime update: power, speeds in km/h, field rate and radius,
 * and modes.
 */
package net.beldavel.speed.server.speedster;

import net.beldavel.speed.common.speed.SpeedMode;

/**
 * speedMode is the effective mode and selectedMode the state's choice; they differ when warp is
 * forced.
 */
public record SpeedsterRuntimeSnapshot(double speedPotential,
                                       double targetPower,
                                       double currentPower,
                                       double maxSpeedKmh,
                                       double currentSpeedKmh,
                                       double movementSpeedKmh,
                                       double showSpeedKmh,
                                       double fieldRate,
                                       double fieldRadius,
                                       SpeedMode speedMode,
                                       SpeedMode selectedMode,
                                       boolean warpActive) {
}
