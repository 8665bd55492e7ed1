package dk.galbemex.data;

import android.os.SystemClock;

/**
 * When the user last did something (screen on or off, a status change, a shake or a motion), on the
 * elapsed-realtime clock; auto-away measures idle time from it.
 */
public final class ElapsedClock {
    /** Starts at class load, so the app starting counts as an interaction. */
    public static volatile long lastInteractionAt = SystemClock.elapsedRealtime();

    private ElapsedClock() {
    }

    /** Records an interaction at time; an earlier time than the one recorded is ignored. */
    public static synchronized void update(long time) {
        lastInteractionAt = Math.max(lastInteractionAt, time);
    }
}
