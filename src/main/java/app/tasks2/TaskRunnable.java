/*
 * Bundles many small deferred actions into one Runnable. The constructor stores a type code and a
 * target object. run casts the target to the class that type expects and performs one action on
 * it. These actions restore voice state after an audio reset, flush a translation cache, notify
 * model listeners, run session listeners, sync transmit state with UI feedback, or act on
 * accessibility. Each type must be paired with a target of the matching class, or run throws
 * ClassCastException.
 */
package app.tasks2;

import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.accessibility.AccessibilityManager;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.AppPermission;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.UserAccountEditorActivity;
import dk.galbemex.utils.TranslationCache;
import dk.galbemex.utils.TranslationModelStorageManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import app.core.DispatchHolder;

import testing.mrido1.gui.R;

import app.messaging.ReconnectCountdown;
import app.messaging.ServerSession;
import app.messaging.ServiceHolder;

import app.listeners.AccessibilityDelegate;
import app.listeners.ChannelListFragment;

public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types 9 to 25 have their own cases. Any other value does nothing.
        switch (type) {
            // The voice state is read before the reset so it can be restored afterwards. Audio is
            // then deactivated and pendingRestart is cleared, and whichever mode was on is
            // re-enabled.
            case 9: {
                TeamTalkService teamTalkService = ((ServiceHolder) target).service;
                Pattern pattern = TeamTalkService.PATTERN;
                teamTalkService.updateAudioFocus(false);
                boolean transmitting = teamTalkService.isVoiceTransmitting();
                boolean voiceActivated = teamTalkService.isVoiceActivated();
                if (transmitting || voiceActivated) {
                    teamTalkService.resetVoiceTransmission();
                }
                teamTalkService.setAudioActive(false);
                teamTalkService.pendingRestart = null;
                // If both flags were set, only transmission is re-enabled.
                if (transmitting) {
                    teamTalkService.enableVoiceTransmission(true);
                    return;
                } else if (voiceActivated) {
                    teamTalkService.enableVoiceActivation(true);
                    return;
                } else {
                    return;
                }
            }
            case 10:
                TranslationCache.flushPendingWrites((TranslationCache) target);
                return;
            case 11:
                ((TranslationModelStorageManager.OnModelsActionListener) target).onComplete();
                return;
            case 12:
                TranslationModelStorageManager.runDeliverModelNotDownloaded((TranslationModelStorageManager.OnModelStatusListener) target);
                return;
            case 13:
                ((TranslationModelStorageManager.OnModelDownloadListener) target).onSuccess();
                return;
            // Works as a toggle. If voice activation is on, it is switched off and transmission is
            // untouched. Otherwise transmission is flipped, for example from off to on.
            case 17: {
                TeamTalkService teamTalkService2 = ((ServiceHolder) target).service;
                if (teamTalkService2.isVoiceActivated()) {
                    teamTalkService2.enableVoiceActivation(false);
                    return;
                } else {
                    teamTalkService2.enableVoiceTransmission(!teamTalkService2.isVoiceTransmitting());
                    return;
                }
            }
            case 18:
                // Each listener of the DispatchHolder's ServerSession payload runs in turn on this
                // thread. The loop walks a CopyOnWriteArrayList snapshot, so listeners added or
                // removed meanwhile don't break it.
                for (Runnable run : (CopyOnWriteArrayList<Runnable>) ((ServerSession) ((DispatchHolder) target).payload).listeners) {
                    run.run();
                }
                return;
            // Compares the client's current voice state with the values last stored in the
            // ReconnectCountdown and reacts only to changes. It then stores the new values, so a
            // later run stays quiet unless the state moves again.
            case 19: {
                ReconnectCountdown reconnectCountdown = (ReconnectCountdown) target;
                ServerSession serverSession = reconnectCountdown.session;
                TeamTalkBase teamTalkBase = serverSession.client;
                TeamTalkService teamTalkService3 = serverSession.teamTalkService;
                // With no client, the case does nothing and the stored state is kept.
                if (teamTalkBase != null) {
                    // Both states count as off unless the client flags share a bit with 24576. For
                    // example, flags 0 give false for both even if the service reports them on.
                    boolean hasVoiceFlags = (teamTalkBase.getFlags() & 24576) != 0;
                    boolean transmitting = hasVoiceFlags && teamTalkService3.isVoiceTransmitting();
                    boolean voiceActivated = hasVoiceFlags && teamTalkService3.isVoiceActivated();
                    if (serverSession.encrypted || serverSession.recording) {
                        TeamTalkService.notifyStatus(teamTalkService3);
                    }
                    // Feedback goes through MainActivity only when one is attached and this
                    // session's key equals the active key. TextUtils.equals also treats two null
                    // keys as equal.
                    boolean activeServer = teamTalkService3.mainActivity != null
                            && TextUtils.equals(serverSession.serverKey, teamTalkService3.activeServerKey);
                    if (transmitting != reconnectCountdown.transmitting) {
                        if (activeServer) {
                            MainActivity mainActivity = teamTalkService3.mainActivity;
                            boolean silent = serverSession.silent;
                            SparseIntArray soundIds = mainActivity.soundIds;
                            mainActivity.setTransmitting(transmitting);
                            // Silent sessions still update the activity's transmit indicator but
                            // get no sound or vibration.
                            if (!silent) {
                                // Vibration needs the preference, which defaults to true, and the
                                // VIBRATE permission request. Starting transmission gives one 50
                                // ms pulse. Stopping gives a 20 ms buzz, an 80 ms pause and
                                // another 20 ms buzz, with no repeat.
                                boolean vibrate = mainActivity.prefs.getBoolean("vibrate_checkbox", true)
                                        && AppPermission.VIBRATE.request(mainActivity, false);
                                if (transmitting) {
                                    mainActivity.transmitFeedback.trigger();
                                    mainActivity.playSound(soundIds.get(1));
                                    if (vibrate) {
                                        ((Vibrator) mainActivity.getSystemService("vibrator")).vibrate(50L);
                                    }
                                } else {
                                    mainActivity.playSound(soundIds.get(2));
                                    if (vibrate) {
                                        ((Vibrator) mainActivity.getSystemService("vibrator")).vibrate(new long[]{0L, 20L, 80L, 20L}, -1);
                                    }
                                }
                            }
                        } else {
                            // For a session that isn't shown in the activity, the service
                            // announces the on or off event with the matching sound and word. This
                            // is gated by shouldNotify and the server's own vibrate preference.
                            String serverKey = serverSession.serverKey;
                            if (!serverSession.silent && teamTalkService3.shouldNotify(serverKey, false)) {
                                int soundId = transmitting ? R.raw.on : R.raw.off;
                                String[] array = new String[1];
                                if (transmitting) {
                                    array[0] = "on";
                                } else {
                                    array[0] = "off";
                                }
                                teamTalkService3.announceEvent(serverKey, "rx_tx_audio_icon", soundId, false, array);
                                if (teamTalkService3.getServerPreferences(serverKey).getBoolean("vibrate_checkbox", true)) {
                                    Vibrator vibrator = (Vibrator) teamTalkService3.getSystemService("vibrator");
                                    // A null vibrator or a device without one simply skips
                                    // vibration.
                                    if (vibrator != null && vibrator.hasVibrator()) {
                                        if (transmitting) {
                                            vibrator.vibrate(VibrationEffect.createOneShot(50L, -1));
                                        } else {
                                            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0L, 20L, 80L, 20L}, -1));
                                        }
                                    }
                                }
                            }
                        }
                        // Stored even when no feedback was given, so a silent session won't replay
                        // the change later.
                        reconnectCountdown.transmitting = transmitting;
                    }
                    // Changes in voice activation only update the activity's indicator, with no
                    // sound or vibration.
                    if (voiceActivated != reconnectCountdown.voiceActivated) {
                        if (activeServer) {
                            teamTalkService3.mainActivity.setVoiceActivated(voiceActivated);
                        }
                        reconnectCountdown.voiceActivated = voiceActivated;
                    }
                }
                return;
            }
            case 20:
                ((AccessibilityDelegate) target).suppressEvents = false;
                return;
            case 21:
                ((AccessibilityManager) target).interrupt();
                return;
            case 22:
                ((ChannelListFragment) target).notifyDataSetChanged();
                return;
            case 23:
                PreferencesActivity.SoundSystemPreferenceFragment.refreshMicrophoneSharingSummary((PreferencesActivity.SoundSystemPreferenceFragment) target);
                return;
            case 24: {
                // Performs accessibility action 64 on the holder's item view, then sends
                // accessibility event 32768 from the same view, in that order.
                RecyclerView.ViewHolder accessibilityHolder = (RecyclerView.ViewHolder) target;
                int selectedPosition = ServerListActivity.selectedPosition;
                accessibilityHolder.itemView.performAccessibilityAction(64, null);
                accessibilityHolder.itemView.sendAccessibilityEvent(32768);
                return;
            }
            case 25:
                ((UserAccountEditorActivity) target).showAccount();
                return;
        }
    }
}
