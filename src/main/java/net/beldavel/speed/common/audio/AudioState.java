/*
 * Carries the temporal audio rate and whether sounds are audible at the current speed.
 */
package net.beldavel.speed.common.audio;

public record AudioState(double rate, boolean soundsAudible) {}
