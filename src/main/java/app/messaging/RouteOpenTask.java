package app.messaging;

/** Fails a route whose OPEN got no OPENED from the relay in time. */
public final class RouteOpenTask implements Runnable {
    public final RelayClient owner;
    public final String key;
    public final int peer;
    public final String route;

    public RouteOpenTask(RelayClient owner, String key, int peer, String route) {
        this.owner = owner;
        this.key = key;
        this.peer = peer;
        this.route = route;
    }

    @Override
    public final void run() {
        // OPENED, a failed send or a reset has already removed the key.
        if (owner.openingRoutes.remove(key)) {
            RelayClient.logPeerError("OPEN_TIMEOUT", peer, null);
            owner.setRouteState(peer, route, EncryptionState.FAILED);
        }
    }
}
