/*
 * Per-entity flags: whether a move is in progress, and whether an external impulse applies.
 */
package net.beldavel.speed.neoforge.extension.common;

public interface EntityMoveStateHolder {
    boolean speed$isInMove();

    void speed$setInMove(boolean inMove);

    boolean speed$isApplyingExternalImpulse();

    void speed$setApplyingExternalImpulse(boolean applying);
}
