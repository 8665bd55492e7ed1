package app.messaging;

import android.os.SystemClock;

import java.util.List;

/**
 * A list stamped with the time it was produced.
 */
public final class TimestampedList {
    public final List items;
    public final long createdAt;

    public TimestampedList(final List items) {
        this.items = items;
        // `createdAt` uses `elapsedRealtime`, so ages must be measured on that clock, not wall
        // time.
        this.createdAt = SystemClock.elapsedRealtime();
    }
}
