package app.messaging;

import android.media.AudioManager;

import dk.galbemex.backend.TeamTalkService;

import java.util.regex.Pattern;

// Flags active playback when audio focus is lost and restores it when focus returns.
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    /** Owning service whose playback controller is driven by focus changes. */
    public final TeamTalkService service;

    public AudioFocusHandler(TeamTalkService svc) {
        service = svc;
    }

    // Reacts to audio-focus transitions by flagging or restoring the playback controller.
    @Override
    public final void onAudioFocusChange(int focusChange) {
        TeamTalkService svc = service;
        Pattern pattern = TeamTalkService.PATTERN;
        // -1 is AUDIOFOCUS_LOSS, and it also goes through the next branch.
        if (focusChange == -1)
            svc.audioFocus = -1; // Loss of audio focus for a probably long time.

        // -2 is AUDIOFOCUS_LOSS_TRANSIENT. Other changes, such as ducking (-3), match neither
        // branch.
        if (focusChange == -2 || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Remember that playback was active so focus gain can restore it.
            PlaybackController controller = svc.playbackController;
            if (controller != null && controller.active) {
                svc.resumeOnFocusGain = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (svc.resumeOnFocusGain) {
                // Only restore playback that was flagged on focus loss.
                svc.resumeOnFocusGain = false;
                PlaybackController controller = svc.playbackController;
                // Restore runs only if the controller still exists and is still active when focus
                // returns.
                if (controller != null && controller.active)
                    svc.playbackController.restore();
            }
            // This runs on every focus gain, whether or not playback was flagged.
            svc.onFocusGained();
        }
    }
}
