/*
 * Polls a ServerListActivity's session until its client reports flag bit 0x8000, then hands off to
 * the UI thread. Kind 0 is the poller. When the bit is set it posts kind 1 through runOnUiThread;
 * otherwise, or if reading the flags throws, it reschedules the activity's connectionPoller after
 * 500 ms. Kind 1 calls onConnectionReady. Both kinds take the activity from the DispatchRunnable's
 * target.
 */
package app.listeners;

import app.tasks.DispatchRunnable;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.gui.ServerListActivity;

public final class ServerListRunnable
implements Runnable {
    public final int kind;
    public final DispatchRunnable owner;

    public ServerListRunnable(DispatchRunnable dispatchRunnable, int n) {
        this.kind = n;
        this.owner = dispatchRunnable;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ServerListActivity serverListActivity = (ServerListActivity) owner.target;
                TeamTalkService service = serverListActivity.getService();
                // A missing service gives no client, and the run then falls through to another
                // poll.
                TeamTalkBase tt = service != null ? service.getSession(serverListActivity.profileId).client : null;

                try {
                    if (tt != null && (tt.getFlags() & 0x8000) == 0x8000) {
                        serverListActivity.runOnUiThread(new ServerListRunnable(owner, 1));
                        return;
                    }
                }
                catch (Throwable throwable) {
                    // ignored; keep polling
                }
                serverListActivity.handler.postDelayed(serverListActivity.connectionPoller, 500L);
                return;
            }
            default: {
                ServerListActivity serverListActivity = (ServerListActivity) owner.target;
                // polling is checked again on the UI thread, so onConnectionReady is skipped
                // if polling stopped after the hand-off.
                if (serverListActivity.polling) {
                    serverListActivity.onConnectionReady();
                }
                return;
            }
        }
    }
}
