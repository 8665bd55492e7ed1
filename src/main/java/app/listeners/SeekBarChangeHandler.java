/*
 * Keeps the value labels of ChannelPropertiesBottomSheet in step with its seek bars, and mode
 * chooses the bar: 0 for the AGC gain, 1 for the speex quality and 2 for the speex VBR quality.
 * Each progress change sets both the visible label and the seek bar's accessibility state
 * description to the same value. Touch start and stop do nothing in any mode.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import dk.galbemex.gui.ChannelPropertiesBottomSheet;

import java.util.Locale;

import androidx.core.view.ViewCompat;
import testing.mrido1.gui.R;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int mode;

    public SeekBarChangeHandler(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    private final void onStartTrackingGain(SeekBar seekBar) {
    }

    private final void onStopTrackingGain(SeekBar seekBar) {
    }

    private final void onStartTrackingQuality(SeekBar seekBar) {
    }

    private final void onStopTrackingQuality(SeekBar seekBar) {
    }

    private final void onStartTrackingVbrQuality(SeekBar seekBar) {
    }

    private final void onStopTrackingVbrQuality(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing happens when a drag starts or stops; labels change only on progress, and a mode
        // outside 0 to 2 falls through as well.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // A mode other than 0, 1 or 2 matches no case, so the labels stay as they were.
        switch (this.mode) {
            case 0: {
                // Progress 0 is raised to 1, so the gain shown is never below 1000. For example,
                // progress 0 shows 1000 and progress 8 shows 8000.
                int max = Math.max(1, i);
                ChannelPropertiesBottomSheet sheet = (ChannelPropertiesBottomSheet) this.target;
                TextView textGain = sheet.gainLabel;
                Locale locale = Locale.ROOT;
                textGain.setText(sheet.getString(R.string.chan_prop_agc_gain) + ": " + (max * 1000));
                // The state description holds only the number, so screen readers announce the
                // value without the label's title.
                ViewCompat.setStateDescription(seekBar, String.valueOf(max * 1000));
                return;
            }
            case 1: {
                ChannelPropertiesBottomSheet sheet = (ChannelPropertiesBottomSheet) this.target;
                // Progress is shown out of 10; for example, progress 7 gives the quality title
                // followed by ": 7/10".
                sheet.speexQualityLabel.setText(sheet.getString(R.string.chan_prop_quality) + ": " + i + "/10");
                ViewCompat.setStateDescription(seekBar, i + "/10");
                return;
            }
            case 2: {
                ChannelPropertiesBottomSheet sheet = (ChannelPropertiesBottomSheet) this.target;
                // The VBR bar reuses the same quality title string but writes to its own label.
                sheet.speexVbrQualityLabel.setText(sheet.getString(R.string.chan_prop_quality) + ": " + i + "/10");
                ViewCompat.setStateDescription(seekBar, i + "/10");
                return;
            }
        }
    }
}
