/*
 * Defines the inclusive range of save schema versions this code accepts, from 1 to 3, and checks
 * whether a given version falls inside it.
 */
package net.beldavel.speed.server.persistence;

public final class SpeedsterSaveSchema {
    public static final int CURRENT_VERSION = 3;
    public static final int OLDEST_SUPPORTED_VERSION = 1;

    private SpeedsterSaveSchema() {
    }

    public static boolean isSupported(int schemaVersion) {
        return schemaVersion >= OLDEST_SUPPORTED_VERSION && schemaVersion <= CURRENT_VERSION;
    }
}
