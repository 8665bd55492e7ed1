package app.messaging;

/** Closes a session whose handshake has not become secure in time (kind 1). */
public final class HandshakeTimeoutTask implements Runnable {
    public final RelayClient owner;
    public final String sessionId;
    public final Endpoint session;
    public final int kind;

    public HandshakeTimeoutTask(RelayClient owner, String sessionId, Endpoint session, int kind) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A session replaced or closed in the meantime is not touched.
        if (owner.sessions.get(sessionId) == session && !session.connected) {
            RelayClient.logPeerError("HANDSHAKE_TIMEOUT", session.port, null);
            owner.closeSession(session, true);
        }
    }
}
