/*
 * Releases each MediaPlayer it is attached to when playback completes, freeing the player's native
 * resources.
 */
package app.messaging;

import android.media.MediaPlayer;

/** Releases MediaPlayer on playback completion. */
public final class ReleasingCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
    }
}
