/*
 * Counts server ticks and reports when buffered speed potential should be flushed: first after 10
 * ticks, then every 20 ticks.
 */
package net.beldavel.speed.neoforge.server.progression;

public final class SpeedPotentialFlushScheduler {
    public static final int FLUSH_INTERVAL_TICKS = 20;

    static final int INITIAL_FLUSH_DELAY_TICKS = 10;

    private int ticksUntilFlush = INITIAL_FLUSH_DELAY_TICKS;

    /**
     * From a fresh or reset state, calls 1 to 9 return false and call 10 returns true.
     */
    public boolean advanceTick() {
        ticksUntilFlush--;

        if (ticksUntilFlush > 0) {
            return false;
        }

        ticksUntilFlush = FLUSH_INTERVAL_TICKS;
        return true;
    }

    public void reset() {
        ticksUntilFlush = INITIAL_FLUSH_DELAY_TICKS;
    }
}
