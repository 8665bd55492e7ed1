/*
 * Screen on, user present and user unlocked each run a Refresher with mode 0 on every session.
 * Screen off runs one with mode 1. A connectivity change clears the service's connectivity cache
 * and queues the current connected flag on each session's task queue. Each of these ends with
 * refreshSessions, and any other action is ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.data.FlagRunnable;

import app.messaging.Refresher;
import app.messaging.ServerSession;
import app.messaging.RelayClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Treats target as a TeamTalkService and reacts to screen, unlock and connectivity broadcasts.
 */
public final class NetworkStateReceiver
        extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public NetworkStateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int kind = this.kind;
        Object target = this.target;
        // The switch has only a default branch, so the kind passed to the constructor does not
        // change what happens here.
        switch (kind) {
            default: {
                TeamTalkService teamTalkService = (TeamTalkService) target;
                HashMap sessions = teamTalkService.sessions;
                // A null intent returns before any session is touched.
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                boolean screenOn = "android.intent.action.SCREEN_ON".equals(action);
                if (!screenOn && !"android.intent.action.USER_PRESENT".equals(action)
                        && !"android.intent.action.USER_UNLOCKED".equals(action)) {
                    if ("android.intent.action.SCREEN_OFF".equals(action)) {
                        ElapsedClock.update(currentTime());
                        // Session keys are copied into a new list first, so the loop walks a fixed
                        // snapshot rather than the live key set of the map.
                        ArrayList keys = new ArrayList<>(sessions.keySet());
                        int size = keys.size();
                        int index = 0;
                        while (index < size) {
                            Object key = keys.get(index);
                            index++;
                            teamTalkService.runOnSession((String) key, new Refresher(this, 1));
                        }
                        teamTalkService.refreshSessions();
                    } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        // The cached connectivity data is cleared before the connected state is
                        // read and sent to the sessions.
                        TeamTalkService.connectivityCache.clear();
                        boolean connected = teamTalkService.isNetworkConnected();
                        // Every session gets the same connected flag, posted to its own task queue
                        // instead of being applied directly in this method.
                        for (ServerSession session : (Collection<ServerSession>) sessions.values()) {
                            RelayClient queue = session.taskQueue;
                            queue.postTask(new FlagRunnable(queue, connected, 1));
                        }
                        teamTalkService.refreshSessions();
                    }
                } else {
                    ElapsedClock.update(currentTime());
                    ArrayList keys = new ArrayList<>(sessions.keySet());
                    int size = keys.size();
                    int index = 0;
                    while (index < size) {
                        Object key = keys.get(index);
                        index++;
                        teamTalkService.runOnSession((String) key, new Refresher(this, 0));
                    }
                    teamTalkService.refreshSessions();
                }
                return;
            }
        }
    }

    // Elapsed time since boot, falling back to wall-clock time if unavailable.
    private static long currentTime() {
        // Time since boot keeps counting when the wall clock is changed. The fallback returns
        // epoch milliseconds, which are on a different scale, so values from the two paths cannot
        // be compared.
        long now;
        try {
            now = SystemClock.elapsedRealtime();
        } catch (Throwable e) {
            now = System.currentTimeMillis();
        }
        return now;
    }
}
