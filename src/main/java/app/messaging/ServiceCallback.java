package app.messaging;

import dk.galbemex.backend.TeamTalkService;

/** Callback for service connection lifecycle events. */
public interface ServiceCallback {
    /**
     * Called after the binding stores the service and applies the username.
     */
    void onServiceConnected(TeamTalkService s);
    /**
     * Receives the outgoing service, which may be null.
     */
    void onServiceDisconnected(TeamTalkService s);
}
