package app.messaging;

import java.util.HashSet;

/**
 * Kind 0 resets the client and closes it. Kind 1 only resets. Any other kind reconnects every
 * subscribed user.
 */
public final class CleanupTask implements Runnable
{
    /** Selects which cleanup job to run. */
    public final int kind;
    /** Owning transport client. */
    public final RelayClient owner;

    /** Builds a cleanup task for the target delegate. */
    public CleanupTask(RelayClient c, int i) {
        kind = i;
        owner = c;
    }

    @Override
    public final void run() {
        int i = kind;
        RelayClient obj = owner;
        switch (i) {
        case 0:
            obj.reset();
            // The client is marked closed before its scheduler stops accepting tasks.
            obj.closed = true;
            // Stops the worker from accepting any further tasks.
            obj.scheduler.shutdown();
            return;
        case 1:
            obj.reset();
            return;
        default:
            // Listeners are notified once per user, each time right after that user's connect.
            for (Integer userId : (HashSet<Integer>) obj.subscribedUsers) {
                obj.connectPeer(userId);
                obj.callbacks.scheduleUpdate();
            }
        }
    }
}
