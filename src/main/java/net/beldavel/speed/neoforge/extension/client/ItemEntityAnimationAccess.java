/*
 * Lets callers read an item entity's rate-scaled bob phase for a frame.
 */
package net.beldavel.speed.neoforge.extension.client;

public interface ItemEntityAnimationAccess {
    float speed$getBobPhase(float partialTicks);
}
