/*
 * Timer tick for recording a vibration pattern. While running[0] is true, each run adds 100 to a
 * shared progress counter, shows it on the progress bar and reposts itself 100 ms later through
 * the handler. At 10000 it stops instead and hands all the recording state to
 * VibrationPatternPreference.stopRecording. The one-element arrays come from the constructor's
 * caller, so both sides see and change the same running flag and progress.
 */
package app.listeners;

import android.os.Handler;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.ProgressBar;

import dk.galbemex.gui.VibrationPatternPreference;

import java.util.ArrayList;

public final class VibrationRunnable implements Runnable {
    public final ArrayList recorded;
    public final VibrationPatternPreference preference;
    public final boolean[] flags;
    public final boolean[] running;
    public final long[] pattern;
    public final ProgressBar progressBar;
    public final int[] progress;
    public final Button recordButton;
    public final Button playButton;
    public final Button clearButton;
    public final Handler handler;
    public final Vibrator vibrator;

    public VibrationRunnable(VibrationPatternPreference vibrationPatternPreference, boolean[] running, int[] progress, ProgressBar progressBar, ArrayList recorded, Button recordButton, Button playButton, Button clearButton, Handler handler, Vibrator vibrator, long[] pattern, boolean[] flags) {
        this.preference = vibrationPatternPreference;
        this.running = running;
        this.progress = progress;
        this.progressBar = progressBar;
        this.recorded = recorded;
        this.recordButton = recordButton;
        this.playButton = playButton;
        this.clearButton = clearButton;
        this.handler = handler;
        this.vibrator = vibrator;
        this.pattern = pattern;
        this.flags = flags;
    }

    @Override
    public final void run() {
        boolean[] running = this.running;
        // Once running[0] is false, the tick does nothing and does not repost, so the loop ends.
        if (running[0]) {
            int[] progress = this.progress;
            progress[0] = progress[0] + 100;
            // The bar shows progress divided by 100: after 37 ticks the counter is 3700 and the
            // bar shows 37, reaching 100 on the 100th tick.
            this.progressBar.setProgress(progress[0] / 100);
            // Ticks every 100 ms; recording ends after 10000 ms.
            if (progress[0] >= 10000) {
                long[] pattern = this.pattern;
                boolean[] flags = this.flags;
                // Passes this runnable and its handler along and returns without reposting, so no
                // further tick is queued from here.
                VibrationPatternPreference.stopRecording(this.preference, running, this.recorded, this.recordButton, this.playButton, this.clearButton, null, this, this.handler, this.vibrator, pattern, flags);
                return;
            }
            this.handler.postDelayed(this, 100L);
        }
    }
}
