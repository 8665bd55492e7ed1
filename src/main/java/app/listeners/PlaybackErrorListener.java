/*
 * On a MediaPlayer error, stops playback in the recording list sheet and shows a short failure
 * toast.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.widget.Toast;

import dk.galbemex.gui.RecordingFilesBottomSheet;

import testing.mrido1.gui.R;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final RecordingFilesBottomSheet fragment;

    public PlaybackErrorListener(RecordingFilesBottomSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        RecordingFilesBottomSheet recordingFilesBottomSheet = this.fragment;
        recordingFilesBottomSheet.stopPlayback();
        Toast.makeText(recordingFilesBottomSheet.requireContext(), R.string.recording_play_failed, 0).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
