/*
 * Drives the main screen's once-a-second status refresh: it polls file transfer progress, then
 * shows the connection state, ping and received/sent traffic. It runs as a 10-second countdown
 * with 1-second ticks that restarts itself in onFinish, so it keeps ticking until a tick finds the
 * activity finishing or destroyed. Transfer polling works on the activity's FileListState and the
 * service's transfer map. The display part caches the last text and color it applied, so views are
 * only touched when something changes. It also keeps the previous ClientStatistics so it can show
 * how much traffic arrived between two successful polls.
 */
package app.listeners;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.TextView;

import dk.galbemex.ClientStatistics;
import dk.galbemex.FileTransfer;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.FileListState;
import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

import testing.mrido1.gui.R;

public final class StatusUpdateTimer extends CountDownTimer {

    public final MainActivity activity;
    public final TextView statusView;
    public final TextView pingView;
    public final int pingColor;
    public final TextView rxtxView;

    public String lastStatus = null;
    /**
     * This sentinel makes the first computed color differ from the cached value, so that color
     * gets applied, unless it happens to equal Integer.MIN_VALUE.
     */
    public int lastStatusColor = Integer.MIN_VALUE;

    public String lastPing = null;
    public int lastPingColor = Integer.MIN_VALUE;

    public String lastRxTx = null;
    /**
     * Holds the statistics from the previous successful poll, used as the baseline for the traffic
     * figures. It is null until the first poll and after the client goes away.
     */
    public ClientStatistics lastStats;

    public StatusUpdateTimer(MainActivity activity, TextView statusView, TextView pingView, int pingColor, TextView rxtxView) {
        super(10000L, 1000L);
        this.activity = activity;
        this.statusView = statusView;
        this.pingView = pingView;
        this.pingColor = pingColor;
        this.rxtxView = rxtxView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            // Clearing the activity's reference after cancelling drops this timer from the
            // activity once the activity is going away.
            cancel();
            activity.statusTimer = null;
            return;
        }
        AccessibilityDelegate delegate = activity.accessibilityDelegate;
        // While a button has accessibility focus and accessibility is on, the whole tick is skipped and nothing
        // is polled or redrawn.
        if (delegate.buttonFocused && delegate.accessibilityManager.isEnabled()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Transfer progress is polled at most every 1000 ms when hasPermission(4) holds, and every
        // 3000 ms otherwise, no matter how often ticks arrive.
        long interval = activity.hasPermission(4) ? 1000L : 3000L;
        FileListState files = activity.fileListState;
        if ((!files.transfers.isEmpty() || files.serviceTransfers.size() > 0 || !files.pendingTransfers.isEmpty())
                && now - activity.lastTransferCheck >= interval) {
            FileListState state = activity.fileListState;
            // Without a client, no transfer can be queried, so all three tracking collections are
            // emptied at once.
            if (state.ttClient == null) {
                state.transfers.clear();
                state.serviceTransfers.clear();
                state.pendingTransfers.clear();
            } else {
                // status 2: transfer still in progress
                for (FileTransfer transfer : new ArrayList<>(state.transfers.values())) {
                    if (state.ttClient.getFileTransferInfo(transfer.nTransferID, transfer)) {
                        if (transfer.nStatus != 2) {
                            TeamTalkService serviceForMainCall = state.service;
                            if (serviceForMainCall != null) {
                                serviceForMainCall.fileTransfers.remove(transfer.nTransferID);
                            }
                            // A transfer that has left status 2 is removed from the service map
                            // before onFileTransfer is called. A successful query marks the state
                            // changed either way, so progress also triggers a refresh.
                            state.onFileTransfer(transfer);
                        }
                        state.changed = true;
                    }
                }
                for (FileTransfer transfer : new ArrayList<>(state.pendingTransfers.values())) {
                    if (state.ttClient.getFileTransferInfo(transfer.nTransferID, transfer)) {
                        if (transfer.nStatus != 2) {
                            TeamTalkService serviceForMainCall = state.service;
                            if (serviceForMainCall != null) {
                                serviceForMainCall.fileTransfers.remove(transfer.nTransferID);
                            }
                            state.onFileTransfer(transfer);
                        }
                        state.changed = true;
                    } else {
                        // A pending transfer that the client no longer reports is dropped. A
                        // missing entry in transfers, by contrast, stays in place.
                        state.pendingTransfers.remove(transfer.nTransferID);
                        state.changed = true;
                    }
                }
                // The refresh runs once after both loops, not once per transfer.
                if (state.changed) {
                    state.refresh();
                }
                // The loop walks by index from the end, so removing the current key does not shift
                // entries not yet visited.
                for (int i = state.serviceTransfers.size() - 1; i >= 0; i--) {
                    int transferId = state.serviceTransfers.keyAt(i);
                    FileTransfer transfer = null;
                    TeamTalkService serviceForMainCall2 = state.service;
                    if (serviceForMainCall2 != null) {
                        transfer = serviceForMainCall2.fileTransfers.get(transferId);
                    }
                    if (transfer != null) {
                        if (state.ttClient.getFileTransferInfo(transferId, transfer)) {
                            if (transfer.nStatus != 2) {
                                state.service.fileTransfers.remove(transferId);
                                state.onFileTransfer(transfer);
                            } else {
                                state.updateTransfer(transfer);
                            }
                        } else {
                            state.service.fileTransfers.remove(transferId);
                            state.serviceTransfers.remove(transferId);
                        }
                    } else {
                        // A service transfer id with no matching FileTransfer in the service map
                        // is discarded.
                        state.serviceTransfers.remove(transferId);
                    }
                }
            }
            // The check time is recorded even when there was no client, so the next poll waits a
            // full interval.
            activity.lastTransferCheck = now;
        }
        TeamTalkBase client = activity.getClient();
        if (client == null) {
            String statusText = activity.getString(R.string.stat_offline);
            String connectionText = activity.getString(R.string.label_connection) + " " + statusText;
            if (!connectionText.equals(lastStatus)) {
                statusView.setText(connectionText);
                lastStatus = connectionText;
            }
            if (Color.RED != lastStatusColor) {
                statusView.setTextColor(Color.RED);
                lastStatusColor = Color.RED;
            }
            // Resetting the baseline means the first traffic figure after reconnecting is 0/0 KB,
            // not a jump across the time offline.
            lastStats = null;
            return;
        }
        int flags = client.getFlags();
        // The status defaults to offline in red. Only the authorized branch switches the color to
        // green.
        int statusColor = Color.RED;
        String statusText = activity.getString(R.string.stat_offline);
        // 0x2000: connecting, 0x8000: authorized
        if ((flags & 0x2000) == 0x2000) {
            statusText = activity.getString(R.string.stat_connecting);
        } else if ((flags & 0x8000) == 0) {
            statusText = activity.getString(R.string.stat_unauthorized);
        } else if ((flags & 0x8000) == 0x8000) {
            statusText = activity.getString(R.string.stat_online);
            statusColor = Color.GREEN;
        } else if ((flags & 0x2000) == 0x2000) {
            statusText = activity.getString(R.string.stat_connecting);
        }
        String connectionText = activity.getString(R.string.label_connection) + " " + statusText;
        if (!connectionText.equals(lastStatus)) {
            statusView.setText(connectionText);
            lastStatus = connectionText;
        }
        if (statusColor != lastStatusColor) {
            statusView.setTextColor(statusColor);
            lastStatusColor = statusColor;
        }
        ClientStatistics stats = new ClientStatistics();
        // If the query fails, the tick ends before the ping and traffic are updated, and lastStats
        // keeps the older baseline, so the next success spans several ticks.
        if (!client.getClientStatistics(stats)) {
            return;
        }
        // On the first successful poll the baseline is the sample itself, so both differences are
        // 0.
        if (lastStats == null) {
            lastStats = stats;
        }
        long rxValue = stats.nUdpBytesRecv - lastStats.nUdpBytesRecv;
        long txValue = stats.nUdpBytesSent - lastStats.nUdpBytesSent;
        // A negative ping leaves the previous ping text and color on screen. Pings up to 250 ms
        // use the configured color and higher ones use red, so 120 keeps pingColor and 300 turns
        // red.
        if (stats.nUdpPingTimeMs >= 0) {
            String pingValue = String.format(Locale.ROOT, "%1$d", stats.nUdpPingTimeMs);
            String pingText = activity.getString(R.string.label_ping) + " " + pingValue;
            if (!pingText.equals(lastPing)) {
                pingView.setText(pingText);
                lastPing = pingText;
            }
            int currentPingColor = stats.nUdpPingTimeMs <= 250 ? pingColor : Color.RED;
            if (currentPingColor != lastPingColor) {
                pingView.setTextColor(currentPingColor);
                lastPingColor = currentPingColor;
            }
        }
        // Figures are per-poll differences in whole kilobytes, truncated, so 5000 bytes received
        // since the last sample shows as 4 KB.
        String rxtxValue = String.format(Locale.ROOT, "%1$d/%2$d KB", rxValue / 1024, txValue / 1024);
        String rxtxText = activity.getString(R.string.label_rxtx) + " " + rxtxValue;
        if (!rxtxText.equals(lastRxTx)) {
            rxtxView.setText(rxtxText);
            lastRxTx = rxtxText;
        }
        lastStats = stats;
    }

    @Override
    public void onFinish() {
        // Restarting here keeps the 1-second ticks going indefinitely.
        start();
    }
}
