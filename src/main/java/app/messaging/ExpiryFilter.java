package app.messaging;

import java.util.function.Predicate;

// Matches items whose deadline is at or before the cutoff.
public final class ExpiryFilter implements Predicate {

    /** Deadlines at or before this value are stale. */
    public final long cutoff;

    public ExpiryFilter(long deadline) {
        cutoff = deadline;
    }

    @Override
    public final boolean test(Object groupObj) {
        // Any element that is not a DeadlineSlots throws ClassCastException. A deadline exactly
        // equal to the cutoff counts as expired.
        return ((DeadlineSlots)groupObj).deadline <= cutoff;
    }
}
