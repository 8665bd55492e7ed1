/*
 * One SharedPreferences listener serves three kinds of owner, chosen by the kind value given at
 * construction. Kind 0 disables the microphone-sharing accessibility service once sharing is off,
 * and kind 1 reruns the service's microphone-sharing updater. Any other kind queues a cleanup task
 * on a server session's task queue when the private-messaging cleanup key changes. The owner is
 * cast to the type its branch expects, so kind and owner must match or the cast throws.
 */
package app.messaging;

import android.content.SharedPreferences;

import dk.galbemex.backend.MicrophoneSharingAccessibilityService;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

/** Generic SharedPreferences change listener discriminated by an arbitrary id. */
public final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind; public final Object owner;
    public PreferenceListener(int kind, Object owner) {
        this.kind = kind; this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            case 0: {
                MicrophoneSharingAccessibilityService ac = (MicrophoneSharingAccessibilityService) owner;
                // A null key matches too, because SharedPreferences reports a null key when
                // preferences are cleared on newer Android releases.
                if (key == null || "microphone_sharing_checkbox".equals(key)) {
                        SharedPreferences sp = ac.prefs;
                        if (sp != null && !ClientPrefs.isMicrophoneSharing(sp)) {
                            MicrophoneSharingAccessibilityService.connected = false;
                            MicrophoneSharingAccessibilityService.notifyListeners();
                            ac.disableSelf();
                    }
                }
                break;
            }
            case 1: {
                TeamTalkService s = (TeamTalkService) owner;
                // This is the same filter as kind 0, written the other way round: a null key or
                // the sharing key falls through to the updater, and every other key exits.
                if (key != null && !"microphone_sharing_checkbox".equals(key)) break;
                s.microphoneSharingUpdater.run();
                break;
            }
            default: {
                ServerSession s = (ServerSession) owner;
                if ("clean_private_messaging".equals(key)) {
                    RelayClient q = s.taskQueue;
                    q.postTask(new CleanupTask(q, 2));
                }
                break;
            }
        }
    }
}
