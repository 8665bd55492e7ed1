package app.messaging;

// Queue item pairing a slot buffer with its removal deadline.
public final class DeadlineSlots {

    /** Slot buffer of the requested size. */
    public final String[] slots;
    /** Number of slots in use. */
    public int count;
    /** Deadline timestamp compared against the expiry cutoff. */
    public final long deadline;

    // Builds an item with the slot buffer plus a timeout horizon offset from the supplied instant.
    public DeadlineSlots(int size, long now) {
        slots = new String[size];
        // The deadline is 15,000 units after now, in whatever unit now uses. For example, now
        // 1,000 gives 16,000. count starts at 0.
        deadline = now + 15_000L;
    }
}
