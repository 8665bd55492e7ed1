/*
 * Shows the chosen delay, where progress 0 is 20 ms, and moves the frame size spinner when its
 * selection no longer fits that delay. The fragment's frameSizes maps spinner positions to values
 * and values back to positions.
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * SeekBar listener for the delay; keeps the frame size spinner within the delay
 */
public final class DelaySeekListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    public final AudioCodecActivity.OPUSFragment fragment;
    public final TextView delayLabel;
    public final Spinner frameSpinner;

    public DelaySeekListener(final AudioCodecActivity.OPUSFragment fragment, TextView delayLabel, Spinner frameSpinner)
    {
        this.fragment = fragment;
        this.delayLabel = delayLabel;
        this.frameSpinner = frameSpinner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        delayLabel.setText((progress + 20) + " msec");
        // The delay is progress + 20, so progress 110 gives 130 ms; above 120 ms a selected entry
        // whose value is 0 is swapped for the entry whose value is 120.
        if ((progress + 20) > 120 && fragment.frameSizes.getValue(frameSpinner.getSelectedItemPosition(), 0) == 0) {
            frameSpinner.setSelection(fragment.frameSizes.getIndex(120, 0));
        } else if (fragment.frameSizes.getValue(frameSpinner.getSelectedItemPosition(), 0) > (progress + 20)) {
            frameSpinner.setSelection(fragment.frameSizes.getIndex(0, 0));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Unused
    }
}
