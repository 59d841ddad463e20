/*
 * Tracks whether saved data still needs writing and throttles retries after a failed write.
 * markPending sets the flag. flush writes only while no retry delay is running, while forceFlush
 * ignores the delay. advanceTick counts the delay down by one per tick. A writer that returns
 * false or throws keeps the flag set and starts a 20-tick delay.
 */
package net.beldavel.speed.neoforge.server.save;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class SpeedSavedDataFlushCoordinator {
    static final int RETRY_DELAY_TICKS = 20;

    private boolean pending;
    private int retryDelayTicks;

    public void markPending() {
        pending = true;
    }

    /**
     * Returns true when a write was attempted, even a failed one. Returns false when nothing was
     * pending or the delay is still running.
     */
    public boolean flush(BooleanSupplier writer) {
        Objects.requireNonNull(writer, "writer");

        if (retryDelayTicks > 0) {
            return false;
        }

        return flushNow(writer);
    }

    public boolean forceFlush(BooleanSupplier writer) {
        Objects.requireNonNull(writer, "writer");

        return flushNow(writer);
    }

    public void advanceTick() {
        if (retryDelayTicks > 0) {
            retryDelayTicks--;
        }
    }

    private boolean flushNow(BooleanSupplier writer) {
        Objects.requireNonNull(writer, "writer");

        if (!pending) {
            return false;
        }

        try {
            if (writer.getAsBoolean()) {
                pending = false;
                retryDelayTicks = 0;
            } else {
                retryDelayTicks = RETRY_DELAY_TICKS;
            }

            return true;
        } catch (RuntimeException exception) {
            retryDelayTicks = RETRY_DELAY_TICKS;
            // The delay is set before rethrowing, so later flush calls are throttled after an
            // exception too.
            throw exception;
        }
    }

    public void clear() {
        pending = false;
        retryDelayTicks = 0;
    }

    boolean isPending() {
        return pending;
    }
}
