/*
 * A Runnable that carries one service operation, selected by an integer action code, so operations
 * can be posted to handlers or passed to runOnSession. Code 0 restarts the sound devices and keeps
 * the transmission mode. Code 1 tears down the whole connection and clears session state. Code 2
 * disconnects if connected and re-posts the primary session's poll, and code 3 resumes playback.
 * Code 5 fans out code 6 to each session. Code 4 and every other code disconnect when the client
 * reports the 0x8000 flag.
 */
package app.messaging;

import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ServiceAction implements Runnable {
    public final TeamTalkService service;
    public final int action;

    /**
     * Proxy class that invokes actions on the service directly
     */
    public ServiceAction(TeamTalkService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                TeamTalkService svc = this.service;
                // Both modes are read before the restart so they can be applied again afterwards.
                // If both were set, transmitting wins and resumeTransmission gets false.
                boolean isTx = svc.isTransmitting();
                boolean isV = svc.isVoiceActivated();
                svc.restartSoundDevices();
                if (isTx) {
                    svc.resumeTransmission(false);
                } else {
                    if (isV)
                        svc.resumeTransmission(true);
                }
                break;
            }
            case 1: {
                TeamTalkService svc = this.service;
                // Teardown begins by cancelling the service timer and the primary session's poll,
                // so neither runs against state that is being cleared.
                svc.timerHandler.removeCallbacks(svc.timerTask);
                HashMap map = svc.sessions;
                // The active session is looked up in sessions by activeSessionKey, and it may
                // differ from primarySession.
                ServerSession s2 = (ServerSession) map.get(svc.activeSessionKey);
                if (s2 != null && svc.playbackController != null)
                    svc.playbackController.unregister(s2.channelState);
                ServerSession s3 = svc.primarySession;
                if (s3 != null)
                    s3.workHandler.removeCallbacks(s3.pollRunnable);
                // Transmission and voice activation are switched off before the sound input device
                // closes.
                if (svc.ttclient != null) {
                    svc.stopTransmitting();
                    TeamTalkBase client = svc.ttclient;
                    client.enableVoiceTransmission(false);
                    svc.ttclient.enableVoiceActivation(false);
                    svc.ttclient.closeSoundInputDevice();
                }
                PlaybackController pc2 = svc.playbackController;
                if (pc2 != null)
                    pc2.detachClient(svc.ttclient);
                svc.releaseAudioFocus();
                // The flag is cleared after unregistering, so a repeated teardown does not call
                // listen again.
                if (svc.phoneListenerRegistered) {
                    svc.telephonyManager.listen(svc.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    svc.phoneListenerRegistered = false;
                }
                svc.loginPending = false;
                svc.joinPending = false;
                svc.channelJoined = false;
                // The audio mode is restored only if SCO had been started.
                if (svc.scoStarted) {
                    svc.scoStarted = false;
                    svc.restoreAudioMode(true);
                }
                svc.recording = false;
                svc.streaming = false;
                svc.streamId = 0;
                svc.streamPath = "";
                svc.streamPaused = false;
                svc.statusText = "";
                svc.showConnectionNotification(false);
                svc.videoActive = false;
                svc.desktopActive = false;
                svc.mediaActive = false;
                svc.rxBytes = 0L;
                svc.txBytes = 0L;
                // Each user is released here, before users is cleared near the end.
                for (Map.Entry e : svc.users.entrySet())
                    svc.releaseUser((User) e.getValue());
                ServerSession s4 = (ServerSession) map.get(svc.activeSessionKey);
                if (s4 != null) {
                    RelayClient taskQueue = s4.taskQueue;
                    // This posts cleanup kind 1; the preference listener posts kind 2 instead.
                    taskQueue.postTask(new CleanupTask(taskQueue, 1));
                }
                TeamTalkBase tt = svc.ttclient;
                if (tt != null)
                    tt.disconnect();
                // If reconnect is wanted, the foreground service and the locks stay. Otherwise the
                // service leaves the foreground and drops the wake and Wi-Fi locks.
                if (svc.shouldReconnect()) {
                    svc.setAutoReconnect(true);
                } else {
                    svc.setAutoReconnect(false);
                    svc.stopForegroundService();
                    svc.showConnectionNotification(false);
                    PowerManager.WakeLock wl = svc.wakeLock;
                    // Checking isHeld first avoids the RuntimeException that WakeLock.release
                    // throws for a lock that is not held.
                    if (wl != null && wl.isHeld())
                        svc.wakeLock.release();
                    WifiManager.WifiLock wm = svc.wifiLock;
                    if (wm != null && wm.isHeld())
                        svc.wifiLock.release();
                }
                // Local session state is cleared only after disconnect has been requested.
                svc.clearSessionState();
                svc.joinedChannel = null;
                svc.lastChannelPath = "";
                svc.lastChannelPassword = "";
                svc.setMyself(null);
                svc.myUserId = 0;
                svc.myNickname = "";
                svc.myUserRights = 0;
                svc.myUserType = 0;
                svc.channels.clear();
                svc.remoteFiles.clear();
                svc.fileTransfers.clear();
                svc.channelMessages.clear();
                svc.users.clear();
                svc.userMessages.clear();
                svc.voiceLogs.clear();
                svc.mediaFiles.clear();
                break;
            }
            case 2: {
                TeamTalkService svc = this.service;
                TeamTalkBase baseClient = svc.ttclient;
                if (baseClient != null) {
                    int flags = baseClient.getFlags();
                    // connected flag
                    if ((flags & 0x8000) == 0x8000)
                        svc.disconnectNow();
                }
                ServerSession s = svc.primarySession;
                if (s != null) {
                    // Removing before posting leaves at most one pending poll, and it runs now
                    // rather than after its delay.
                    s.workHandler.removeCallbacks(s.pollRunnable);
                    s = svc.primarySession;
                    s.workHandler.post(s.pollRunnable);
                }
                break;
            }
            case 3: {
                PlaybackController pc = this.service.playbackController;
                if (pc != null) pc.resumePlayback();
                break;
            }
            case 4: {
                TeamTalkService svc = this.service;
                TeamTalkBase baseClient = svc.ttclient;
                if (baseClient != null) {
                    int flags = baseClient.getFlags();
                    if ((flags & 0x8000) == 0x8000)
                        svc.disconnectNow();
                }
                break;
            }
            case 5: {
                // Runs action 6 on every session
                TeamTalkService svc = this.service;
                // The keys are copied first, so the loop does not walk the live key set if
                // runOnSession changes sessions.
                ArrayList keyList = new ArrayList(svc.sessions.keySet());
                int size = keyList.size();
                for (int i = 0; i < size; i++) {
                    // Action 6 has no case of its own, so it takes the default branch and
                    // disconnects when the 0x8000 flag is set.
                    svc.runOnSession((String) keyList.get(i), new ServiceAction(svc, 6));
                }
                break;
            }
            default: {
                TeamTalkService svc = this.service;
                TeamTalkBase baseClient = svc.ttclient;
                if (baseClient != null) {
                    int flags = baseClient.getFlags();
                    if ((flags & 0x8000) == 0x8000)
                        svc.disconnectNow();
                }
                break;
            }
        }
    }
}
