/*
 * Starts playback once a MediaPlayer has prepared a recording, first marking that file as the
 * sheet's current one and refreshing the list.
 */
package app.listeners;

import android.media.MediaPlayer;

import dk.galbemex.gui.RecordingFilesBottomSheet;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public final class RecordingPlayListener implements MediaPlayer.OnPreparedListener {
    public final RecordingFilesBottomSheet sheet;
    public final File file;

    public RecordingPlayListener(RecordingFilesBottomSheet fileBottomSheet, File file) {
        this.sheet = fileBottomSheet;
        this.file = file;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        File file = this.file;
        RecordingFilesBottomSheet fileBottomSheet = this.sheet;
        // currentFile is set only once preparation finishes, not when play is asked for; a null
        // adapter skips the refresh, but playback still starts.
        fileBottomSheet.currentFile = file;
        RecyclerView.Adapter adapter = fileBottomSheet.recordingsAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mediaPlayer.start();
    }
}
