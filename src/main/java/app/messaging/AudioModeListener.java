/*
 * Forwards each audio-mode change reported by AudioManager to the service so it recomputes its
 * audio route; the new mode value is ignored.
 */
package app.messaging;

import android.media.AudioManager;

import dk.galbemex.backend.TeamTalkService;

/**
 * Re-evaluates the audio route whenever the audio mode changes.
 */
public final class AudioModeListener implements AudioManager.OnModeChangedListener {
    public final TeamTalkService service;

    public AudioModeListener(TeamTalkService service) {
        this.service = service;
    }

    @Override
    public final void onModeChanged(int mode) {
        this.service.refreshAudioRoute();
    }

}
