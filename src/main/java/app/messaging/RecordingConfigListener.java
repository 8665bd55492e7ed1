/*
 * Watches recording configuration changes for the capture session's primary AudioRecord, matched
 * by client audio session id. It forwards the silenced state to the owner when the session asks
 * for that, logs the first silencing, and restarts capture when silencing ends. The silenced field
 * remembers the state between callbacks.
 */
package app.messaging;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.util.Log;

import java.util.List;

/** Monitors audio recording configuration changes for silencing by the system. */
public final class RecordingConfigListener extends AudioManager.AudioRecordingCallback {
    public boolean silenced = false;

    public final AudioCapture owner;
    public final RecordingSession session;
    public RecordingConfigListener(AudioCapture owner, RecordingSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        // Stale callbacks are ignored so they cannot restart a newer session: those that arrive
        // after capture stopped or after the owner moved to another session.
        if (configs == null || !owner.running || session != owner.session)
            return;
        for (AudioRecordingConfiguration config : configs) {
            if (config != null && config.getClientAudioSessionId() == session.primaryRecord.getAudioSessionId()) {
                boolean isSilenced = config.isClientSilenced();
                if (!isSilenced && session.silenceListened)
                    owner.notifySilenced(false);
                if (isSilenced) {
                    if (session.silenceListened)
                        owner.notifySilenced(true);
                    if (!silenced)
                        Log.w("galbemex", "AudioRecord client silenced by system policy");
                    silenced = true;
                } else if (silenced) {
                    silenced = false;
                    owner.restartCapture();
                }
                break;
            }
        }
    }
}
