/*
 * Advances a string-keyed timer by a delta and reports a boolean result.
 */
package net.beldavel.speed.neoforge.extension.common;

public interface EntityTemporalActionStateHolder {
    boolean speed$consumeTemporalTimer(String key, double delta);
}
