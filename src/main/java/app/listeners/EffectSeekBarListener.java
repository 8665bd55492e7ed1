/*
 * Keeps a seek bar's label and accessibility description in step with its position for one of
 * three voice effect settings. When the user moves the bar, it also runs the shared effect update
 * task. Mode 0 shows the echo level, mode 1 the reverb level, and any other value the reverb room
 * size.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

import testing.mrido1.gui.R;

/**
 * Seek bar listener that maps progress to effect numeric labels.
 */
public final class EffectSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final MainActivity activity;
    public final TextView label;
    public final VoiceEffectApplier updateTask;

    public EffectSeekBarListener(MainActivity activity, TextView label, VoiceEffectApplier updateTask, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.label = label;
        this.updateTask = updateTask;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                // Each progress step is 5 percent, so progress 10 is shown as 50, and a bar with
                // max 20 reaches 100.
                int pct = progress * 5;
                CharSequence text = ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_echo_level, pct);
                label.setText(text);
                // The description gets the same formatted text, so screen readers announce the
                // percentage instead of the raw progress value.
                seekBar.setContentDescription(ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_echo_level, pct));
                // Only user moves run the update task. Setting the bar from code refreshes the
                // label and description without applying the effect.
                if (fromUser) updateTask.run();
                break;
            case 1:
                int rvPct = progress * 5;
                CharSequence rvText = ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_reverb_level, rvPct);
                label.setText(rvText);
                seekBar.setContentDescription(ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_reverb_level, rvPct));
                if (fromUser) updateTask.run();
                break;
            default:
                int roomPct = progress * 5;
                CharSequence roomText = ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_reverb_room, roomPct);
                label.setText(roomText);
                seekBar.setContentDescription(ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.label_reverb_room, roomPct));
                if (fromUser) updateTask.run();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
