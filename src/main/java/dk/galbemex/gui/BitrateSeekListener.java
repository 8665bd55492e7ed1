/*
 * Shows the chosen bitrate on a label while a SeekBar moves, with the progress offset by 6 so
 * progress 0 reads "6 kbit/s".
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar listener that shows the selected bitrate
 */
public final class BitrateSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    public final TextView label;

    public BitrateSeekListener(TextView label)
    {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Runs for user and programmatic changes alike, so the label follows any setProgress call
        // too; progress 58 shows "64 kbit/s".
        label.setText((progress + 6) + " kbit/s");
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
