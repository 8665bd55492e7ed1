package tasks;

import android.media.MediaPlayer;

import dk.galbemex.gui.SoundThemeManagerActivity;

/** Releases the theme manager's preview player once its sound has played (kind 3). */
public final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final SoundThemeManagerActivity activity;

    public PreviewCompletionListener(int kind, SoundThemeManagerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.stopPreview();
    }
}
