package app.relay;

import app.messaging.PendingBind;
import app.messaging.RelayClient;

/**
 * Kind 1: a bind held until the relay registration ran out of time; the peer is dropped unless the
 * bind was replaced or flushed meanwhile.
 */
public final class RelayTask implements Runnable {
    public final int peer;
    public final int kind;
    public final RelayClient owner;
    public final PendingBind pending;

    public RelayTask(int peer, int kind, RelayClient owner, PendingBind pending) {
        this.peer = peer;
        this.kind = kind;
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    public final void run() {
        if (owner.pendingBindQueue.get(peer) == pending) {
            RelayClient.logPeerError("BIND_QUEUE_TIMEOUT", peer, null);
            owner.dropPeer(peer);
        }
    }
}
