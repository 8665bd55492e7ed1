/*
 * Click handler for the record button in the vibration pattern dialog that toggles recording. When
 * recorded[0] is false it resets the recording state and starts a new take. When it is true, it
 * hands all the state to VibrationPatternPreference.stopRecording. The arrays and the list are
 * passed by reference, so the resets made here are seen by anything built with the same objects.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import dk.galbemex.gui.VibrationPatternPreference;

import java.util.ArrayList;

import testing.mrido1.gui.R;

public final class VibrationRecordToggleListener implements View.OnClickListener {
    public final VibrationPatternPreference preference;
    public final boolean[] recorded;
    public final ArrayList timestamps;
    public final boolean[] firstTouch;
    public final int[] counter;
    public final ProgressBar progressBar;
    public final Button recordButton;
    public final Context context;
    public final Button stopButton;
    public final Button playButton;
    public final AlertDialog dialog;
    public final Handler handler;
    public final VibrationRunnable recordTask;
    public final Vibrator vibrator;
    public final long[] pattern;

    public VibrationRecordToggleListener(VibrationPatternPreference preference, boolean[] recorded, ArrayList timestamps, boolean[] firstTouch, int[] counter, ProgressBar progressBar, Button recordButton, Context context, Button stopButton, Button playButton, AlertDialog dialog, Handler handler, VibrationRunnable recordTask, Vibrator vibrator, long[] pattern) {
        this.preference = preference;
        this.recorded = recorded;
        this.timestamps = timestamps;
        this.firstTouch = firstTouch;
        this.counter = counter;
        this.progressBar = progressBar;
        this.recordButton = recordButton;
        this.context = context;
        this.stopButton = stopButton;
        this.playButton = playButton;
        this.dialog = dialog;
        this.handler = handler;
        this.recordTask = recordTask;
        this.vibrator = vibrator;
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View view) {
        boolean[] recorded = this.recorded;
        // recorded[0] serves as the recording flag: false means no recording is running.
        boolean recording = recorded[0];
        ArrayList arrayList = this.timestamps;
        final VibrationRunnable recordTimeoutTask = this.recordTask;
        Button button = this.recordButton;
        final Handler handler = this.handler;
        final AlertDialog alertDialog = this.dialog;
        boolean[] zArr = this.firstTouch;
        final Button button2 = this.stopButton;
        final Button button3 = this.playButton;
        if (!recording) {
            recorded[0] = true;
            // Earlier timestamps are cleared, and the counter and progress bar restart at zero, so
            // nothing from a previous take remains; firstTouch[0] marks that the next press starts
            // a fresh timeline.
            arrayList.clear();
            zArr[0] = true;
            this.counter[0] = 0;
            this.progressBar.setProgress(0);
            button.setEnabled(true);
            Object[] objArr = new Object[0];
            Context context = this.context;
            button.setText(ViewTranslator.getTranslatedText(context, R.string.custom_vibration_pad_recording, objArr));
            button2.setText(ViewTranslator.getTranslatedText(context, R.string.custom_vibration_stop));
            button3.setEnabled(false);
            // -1 is the positive button; it is disabled so it cannot be pressed while recording.
            alertDialog.getButton(-1).setEnabled(false);
            // recordTask first runs 100 ms later, on the same handler that stopRecording later
            // receives.
            handler.postDelayed(recordTimeoutTask, 100L);
            return;
        }
        // A second click passes everything to stopRecording in one call, including the posted
        // recordTask and its handler, the vibrator and pattern.
        VibrationPatternPreference.stopRecording(this.preference, recorded, arrayList, button, button2, button3, alertDialog, recordTimeoutTask, handler, this.vibrator, this.pattern, zArr);
    }
}
