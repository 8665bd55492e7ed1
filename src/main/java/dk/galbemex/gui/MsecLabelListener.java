package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seek-bar listener that updates a label with the current progress
 * formatted in milliseconds (e.g. "20 msec", "40 msec").
 */
public final class MsecLabelListener implements SeekBar.OnSeekBarChangeListener {
  public final TextView label;

  public MsecLabelListener(TextView label) {
    this.label = label;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    // The label always shows progress plus 20, so progress 0 reads "20 msec" and progress 15 reads
    // "35 msec".
    label.setText((progress + 20) + " msec");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
