/*
 * Lets callers read an item entity's rate-scaled spin phase for a frame.
 */
package net.beldavel.speed.neoforge.extension.client;

public interface ItemEntitySpinAccess {
    float speed$getSpinPhase(float partialTicks);
}
