/*
 * A Runnable that applies one boolean flag to one target, with kind choosing both the target's
 * type and what the flag means: crash-report enabling, relay auto-reconnect, a subscription toggle
 * on the local user, a service toggle, or the outcome of a server-list connection attempt. Each
 * instance carries its own kind, target and flag, so one posted task applies one change.
 */
package dk.galbemex.data;

import android.content.Context;
import android.os.Handler;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.gui.ServerListActivity;

import app.messaging.RelayClient;
import app.tasks.DispatchRunnable;

import java.util.concurrent.Future;

import testing.mrido1.gui.R;

import app.listeners.ServerListUtils;
import app.listeners.TeamTalkServiceProvider;

public final class FlagRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public FlagRunnable(Object obj, boolean flag, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CrashReportManager.setReportingEnabled((Context) target, flag);
                return;
            case 1:
                RelayClient relayClient = (RelayClient) target;
                // The flag is stored even when the client is not running. The open socket and the
                // pending retry are only touched below while running is true.
                boolean enabled = relayClient.autoReconnect = flag;
                if (relayClient.running) {
                    // Turning auto-reconnect off: any pending reconnect task is cancelled without
                    // interrupting it, and the reference is cleared.
                    if (!enabled) {
                        if (relayClient.webSocket != null) {
                            relayClient.scheduleReconnect(relayClient.generation);
                        }
                        Future<?> future = relayClient.reconnectTask;
                        if (future != null) {
                            future.cancel(false);
                        }
                        relayClient.reconnectTask = null;
                    } else if (relayClient.webSocket == null) {
                        Future<?> future2 = relayClient.reconnectTask;
                        if (future2 != null) {
                            future2.cancel(false);
                        }
                        relayClient.reconnectTask = null;
                        relayClient.reconnectAttempts = 0;
                        relayClient.openWebSocket();
                    }
                }
                return;
            case 2:
                TeamTalkService srv = (TeamTalkService) target;
                TeamTalkBase ttInst = srv.ttclient;
                // Acts only when the client exists and both the user id and the channel id are
                // positive. Otherwise the flag is dropped.
                if (ttInst != null && ttInst.getMyUserID() > 0 && srv.ttclient.getMyChannelID() > 0) {
                    if (flag) {
                        TeamTalkBase teamTalkBase = srv.ttclient;
                        // Both directions target the local user's own id with the same value 16,
                        // so the flag toggles that one subscription on itself.
                        teamTalkBase.doSubscribe(teamTalkBase.getMyUserID(), 16);
                        return;
                    }
                    TeamTalkBase teamTalkBase2 = srv.ttclient;
                    teamTalkBase2.doUnsubscribe(teamTalkBase2.getMyUserID(), 16);
                    return;
                }
                return;
            case 3:
                TeamTalkServiceProvider provider = (TeamTalkServiceProvider) target;
                // The service may not be bound yet. A null service drops the flag.
                TeamTalkService srv2 = provider.serviceBinding.getService();
                if (srv2 != null) {
                    srv2.setToggleState(flag);
                    return;
                }
                return;
            default:
                // Any kind above 3 treats target as the server list activity, and flag as whether
                // the connection attempt succeeded.
                ServerListActivity context = (ServerListActivity) target;
                DispatchRunnable DispatchRunnable = context.connectionPoller;
                Handler mainHandler = context.handler;
                // Either outcome ends the connecting state.
                context.isConnecting = false;
                // On failure polling stops, and the error string is shown both as a message and in
                // the status line.
                if (!flag) {
                    context.polling = false;
                    // The attempt ends in the service too: no retry connects later unseen.
                    if (context.getService() != null) {
                        context.getService().disconnectNow();
                    }
                    ServerListUtils.showMessage(context, context.getString(R.string.err_connection));
                    context.showStatus(context.getString(R.string.err_connection));
                    return;
                }
                // On success the poller is removed before it is posted, so at most one pending
                // copy of it sits in the handler queue.
                mainHandler.removeCallbacks(DispatchRunnable);
                mainHandler.post(DispatchRunnable);
                return;
        }

    }
}
