/*
 * Gives access to the holder's TemporalField runtime object.
 */
package net.beldavel.speed.neoforge.extension.common;

import net.beldavel.speed.server.runtime.TemporalField;

public interface TemporalRuntimeHolder {
    TemporalField speed$getTemporalRuntime();
}
