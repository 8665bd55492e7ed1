package app.messaging;

import android.media.MediaPlayer;

import dk.galbemex.gui.RecordingFilesBottomSheet;

/** A recording of RecordingFilesBottomSheet (kind 2) played to its end: the player is released. */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public PlaybackCompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        ((RecordingFilesBottomSheet) target).stopPlayback();
    }
}
