/*
 * Applies one of six relay operations to a RelayClient, chosen by kind. The id is a user id for
 * kinds 0, 3, 4 and the default, and a connection generation for kinds 1 and 2. The
 * generation-checked kinds do nothing once the client has stopped or moved on to a newer
 * generation, so a task scheduled earlier cannot act on a later connection.
 */
package app.messaging;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

// Relay-session ops.
public final class RelaySessionTask implements Runnable
{
    /** Selects which body to execute. */
    public final int kind;
    /** Owning relay client manager. */
    public final RelayClient owner;
    /** User id or connection generation, depending on the job. */
    public final int id;

    public RelaySessionTask(RelayClient mgr, int channelid, int mode) {
        kind = mode;
        owner = mgr;
        id = channelid;
    }

    @Override
    public final void run() {
        int i = kind;
        int control = id;
        switch (i) {
        // Marks the user as plaintext-only and cancels its pending binds; BindRequestTask also
        // refuses to bind to users in this set.
        case 0: {
            owner.plaintextUsers.add(control);
            owner.cancelBinds(control);
            owner.callbacks.scheduleUpdate();
            return;
        }
        case 1: { // Opens websocket transport for the active connection generation.
            RelayClient mgr = owner;
            int conn = control;
            if (mgr.running && mgr.generation == conn)
                mgr.openWebSocket();
            return;
        }
        case 2: {
            RelayClient mgr = owner;
            int conn = control;
            // An empty registrationId means registration has not completed for this generation, so
            // the timeout is logged and a reconnect is scheduled for the same generation.
            if (mgr.running && mgr.generation == conn && mgr.registrationId.isEmpty()) {
                RelayClient.logPeerError("RELAY_REGISTER_TIMEOUT", 0, null);
                mgr.scheduleReconnect(conn);
            }
            return;
        }
        // The reverse of kind 0: the user leaves the plaintext set and a relay connection is
        // attempted again.
        case 3: {
            owner.plaintextUsers.remove(control);
            owner.connectPeer(control);
            owner.callbacks.scheduleUpdate();
            return;
        }
        case 4: { // Drops all relay state for a user.
            RelayClient mgr = owner;
            int targetUserId = control;
            ConcurrentHashMap pathState = mgr.routeStates;
            mgr.subscribedUsers.remove(targetUserId);
            mgr.plaintextUsers.remove(targetUserId);
            mgr.clearPeer(targetUserId);
            mgr.peers.remove(Integer.valueOf(targetUserId));
            // Loops over a copy of the session values, so closing sessions cannot disturb the
            // iteration; sessions whose port equals the user id are closed.
            for (Object item : new ArrayList<>(mgr.sessions.values())) {
                Endpoint session = (Endpoint) item;
                if (session.port == targetUserId)
                    mgr.closeSession(session, true);
            }
            // Clears both route kinds kept for the user, "tt" and "wss".
            pathState.remove(RelayClient.routeKey(targetUserId, "tt"));
            pathState.remove(RelayClient.routeKey(targetUserId, "wss"));
            mgr.callbacks.scheduleUpdate();
            return;
        }
        default: {
            RelayClient mgr = owner;
            int targetUserId = control;
            // Users that cannot relay only trigger a UI update; relay-capable users are subscribed
            // and connected.
            if (!mgr.isRelayCapable(targetUserId))
                mgr.callbacks.scheduleUpdate();
            else {
                mgr.subscribedUsers.add(targetUserId);
                mgr.connectPeer(targetUserId);
            }
            return;
        }
        }
    }
}
