/*
 * Records a vibration pattern from touches on a pad while recording[0] is true. Each press appends
 * the gap since the last release and starts a long vibration. Each release or cancel appends how
 * long the press lasted and stops the vibration, so durations alternates gap, press, gap, press.
 * Timing state sits in one-element arrays, so it persists across events and is shared with whoever
 * passed them in.
 */
package app.listeners;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import dk.galbemex.gui.VibrationPatternPreference;

import java.util.ArrayList;

import testing.mrido1.gui.R;

public final class VibrationPadTouchListener implements View.OnTouchListener {
    public final boolean[] recording;
    public final boolean[] firstTouch;
    public final long[] downTimes;
    public final long[] upTimes;
    public final ArrayList durations;
    public final long[] lastTimes;
    public final Vibrator vibrator;
    public final Button button;
    public final Context context;

    public VibrationPadTouchListener(boolean[] recording, boolean[] firstTouch, long[] downTimes, long[] upTimes, ArrayList durations, long[] lastTimes, Vibrator vibrator, Button button, Context context) {
        this.recording = recording;
        this.firstTouch = firstTouch;
        this.downTimes = downTimes;
        this.upTimes = upTimes;
        this.durations = durations;
        this.lastTimes = lastTimes;
        this.vibrator = vibrator;
        this.button = button;
        this.context = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!recording[0]) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The first press sets the last release time to now, so the first gap is 0.
            if (firstTouch[0]) {
                firstTouch[0] = false;
                downTimes[0] = currentTimeMillis;
                upTimes[0] = currentTimeMillis;
            }
            durations.add(Long.valueOf(currentTimeMillis - upTimes[0]));
            lastTimes[0] = currentTimeMillis;
            Vibrator vibrator = this.vibrator;
            if (vibrator != null && vibrator.hasVibrator()) {
                // Vibrates for up to 10 seconds at the default amplitude; the release cancels it,
                // so the buzz lasts as long as the finger stays down.
                vibrator.vibrate(VibrationEffect.createOneShot(10000L, -1));
            }
            button.setText(ViewTranslator.getTranslatedText(context, R.string.custom_vibration_pad_active));
            return true;
        }
        // 1 is ACTION_UP and 3 is ACTION_CANCEL; other actions, such as moves, fall through and
        // are not consumed.
        if (event.getAction() != 1 && event.getAction() != 3) {
            return false;
        }
        long j = currentTimeMillis - lastTimes[0];
        // Presses shorter than 10 ms are stored as 10. For example, down at 1000 and up at 1004
        // stores 10, and a next down at 1500 stores a gap of 496.
        if (j < 10) {
            j = 10;
        }
        durations.add(Long.valueOf(j));
        upTimes[0] = currentTimeMillis;
        if (vibrator != null) {
            vibrator.cancel();
        }
        button.setText(ViewTranslator.getTranslatedText(context, R.string.custom_vibration_pad_recording));
        return true;
    }
}
