/*
 * Runs one of several session jobs chosen by the action code. Action 0 starts a named thread that
 * runs action 3, which posts the default action onto the session's server queue, where a reconnect
 * is tried and scheduled again on failure. Action 1 posts action 4, which refreshes presence when
 * a client flag bit is set and reposts pollRunnable with a delay derived from the auto-away
 * settings. Action 2 is an event pump that processes client events until pumpStarted is cleared or
 * the client is gone.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import dk.galbemex.TeamTalk5;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.AutoAwayPermissionHelper;

import testing.mrido1.gui.R;

public final class ReconnectTask implements Runnable {
    public final int action;
    public final ServerSession session;

    public ReconnectTask(final ServerSession session, final int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                final ServerSession reconnectSession = this.session;
                final StringBuilder append = new StringBuilder().append("TeamTalkReconnect-");
                final Thread reconnectThread = new Thread(new ReconnectTask(reconnectSession, 3), append.append(reconnectSession.serverKey).toString());
                reconnectThread.start();
                return;
            }

            case 1: {
                final ServerSession recoverySession = this.session;
                final TeamTalkService recoveryService = recoverySession.teamTalkService;
                recoveryService.postToServer(recoverySession.serverKey, new ReconnectTask(recoverySession, 4));
                return;
            }

            case 2:
                final ServerSession pumpSession = this.session;
                // Both pumpStarted and the session's client are read again on each pass, so
                // clearing either one ends the loop on its next check.
                while (pumpSession.pumpStarted) {
                    final TeamTalk5 pumpClient = pumpSession.client;
                    if (pumpClient == null) {
                        break;
                    }
                    try {
                        pumpSession.eventHandler.processEvent(pumpClient, 200);
                    } catch (Throwable networkError) {
                        // After a failed processEvent call the loop sleeps 20 ms, so repeated
                        // errors do not spin the thread.
                        SystemClock.sleep(20L);
                    }
                }
                return;

            case 3: {
                // Postpone the open itself onto the session's server queue.
                final ServerSession openSession = this.session;
                final TeamTalkService openService = openSession.teamTalkService;
                openService.postToServer(openSession.serverKey, new ReconnectTask(openSession, 5));
                return;
            }

            case 4: {
                // Refresh presence when the flag is set, then schedule the next tick.
                final ServerSession pollSession = this.session;
                final TeamTalkService pollService = pollSession.teamTalkService;
                // The delay stays 10 seconds when the flag is not set or no auto-away rule
                // applies.
                long delay = 10000L;
                final TeamTalkBase pollClient = pollSession.client;
                // The mask and the compared value are equal, so the test is true only when that
                // single bit is set.
                if (pollClient != null && (pollClient.getFlags() & 0x8000) == 32768) {
                    pollService.refreshPresence();

                    // Shorten the polling interval when auto-away is due sooner.
                    final SharedPreferences profilePrefs = ClientPrefs.openProfilePrefs(pollService.getApplicationContext(), pollService.activeProfile);
                    if (profilePrefs != null && AutoAwayPermissionHelper.isAutoAwayEnabled(pollService)) {
                        final String awayDefault = pollService.getString(R.string.pref_default_auto_away_seconds);
                        final String requestPtr = profilePrefs != null ? profilePrefs.getString("auto_away_seconds", awayDefault) : awayDefault;
                        int awaySeconds;
                        try {
                            // A blank or non-numeric setting falls back to parsing the default
                            // string from resources.
                            awaySeconds = Integer.parseInt(requestPtr.trim());

                        } catch (NumberFormatException ex) {
                            awaySeconds = Integer.parseInt(awayDefault);
                        }

                        // Zero or negative seconds turns off the auto-away timing and keeps the
                        // 10-second delay.
                        if (awaySeconds > 0) {
                            if (pollService.powerManager == null) {
                                pollService.powerManager = (PowerManager) pollService.getSystemService(Context.POWER_SERVICE);
                            }
                            final PowerManager awayPm = pollService.powerManager;
                            // While the device is interactive the poll slows to 30 seconds.
                            if (awayPm != null && awayPm.isInteractive()) {
                                delay = 30000L;
                            } else {
                                final long awayAtMillis = awaySeconds * 1000L;
                                long now;
                                try {
                                    now = SystemClock.elapsedRealtime();
                                } catch (Throwable clockError) {
                                    // Falls back to wall-clock time only if reading the elapsed
                                    // clock throws.
                                    now = System.currentTimeMillis();
                                }
                                // Idle time is measured from the last interaction recorded in
                                // ElapsedClock and clamped at zero.
                                final long idleMillis = Math.max(0L, now - ElapsedClock.lastInteractionAt);
                                if (idleMillis < awayAtMillis) {
                                    // Poll again shortly after the auto-away time is reached.
                                    final long nextAwayMillis = awayAtMillis - idleMillis;
                                    // Example with 60 away seconds: idle 55000 ms leaves 5000 ms,
                                    // giving a delay of 5050 ms; idle 59990 ms gives 60, raised to
                                    // 200 ms; idle at or past 60000 ms keeps 10 seconds.
                                    delay = Math.min(10000L, Math.max(200L, nextAwayMillis + 50L));
                                }
                            }
                        }
                    }
                }

                // Each run schedules pollRunnable again on the session's workHandler, which keeps
                // the polling going.
                pollSession.workHandler.postDelayed(pollSession.pollRunnable, delay);
                return;
            }

            default: {
                final ServerSession connectSession = this.session;
                final TeamTalkService service = connectSession.teamTalkService;
                // No attempt is made when the session has no serverEntry; when tryReconnect
                // returns false, scheduleReconnect arranges a later attempt.
                if (connectSession.serverEntry != null && !service.tryReconnect()) {
                    Log.w("galbemex", "Reconnect attempt could not start. Retrying in 5000 ms");
                    service.scheduleReconnect();
                }
                return;
            }
        }
    }
}
