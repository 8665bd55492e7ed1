package app.messaging;

import java.util.concurrent.Future;

/**
 * A bind waiting for the relay: `request` is true when the peer asked (we answer with BIND_RESPONSE),
 * false when it answered our own BIND_REQUEST with `nonce`. `timeout` gives up on it.
 */
public final class PendingBind {
    public final int peer;
    public final String nonce;
    public final PeerIdentity identity;
    public final boolean request;
    public Future<?> timeout;

    public PendingBind(int peer, String nonce, PeerIdentity identity, boolean request) {
        this.peer = peer;
        this.nonce = nonce;
        this.identity = identity;
        this.request = request;
    }
}
