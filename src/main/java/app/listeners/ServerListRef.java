package app.listeners;

import dk.galbemex.gui.ServerListActivity;

/**
 * Pairs a ServerListActivity with an index. It holds no behavior.
 */
public final class ServerListRef {
    public final ServerListActivity activity;
    public final int index;

    public ServerListRef(ServerListActivity serverListActivity, int n) {
        this.activity = serverListActivity;
        this.index = n;
    }
}
