/*
 * Orders thread user IDs by the timestamp of each thread's last message, newest first, for
 * PrivateMessageThreadAdapter.refresh. A thread with no history, or an empty one, counts as
 * Date(0) and so sorts last.
 */
package app.listeners;

import dk.galbemex.data.ChunkedTextMessage;

import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public final class ThreadComparator implements Comparator<Integer> {
    public final PrivateMessageThreadAdapter adapter;

    public ThreadComparator(PrivateMessageThreadAdapter privateMessageThreadAdapter) {
        this.adapter = privateMessageThreadAdapter;
    }

    @Override
    public final int compare(Integer n, Integer n2) {
        Vector<ChunkedTextMessage> lo = adapter.activity.getService().privateMessages.get(n);
        Vector<ChunkedTextMessage> hi = adapter.activity.getService().privateMessages.get(n2);
        Date loDate = (lo == null || lo.isEmpty()) ? new Date(0) : ((ChunkedTextMessage)lo.lastElement()).timestamp;
        Date hiDate = (hi == null || hi.isEmpty()) ? new Date(0) : ((ChunkedTextMessage)hi.lastElement()).timestamp;
        // Comparing hi to lo reverses the natural order, which gives descending dates.
        return hiDate.compareTo(loDate);
    }
}
