/*
 * Seek-bar listener that labels the progress as a frame size in milliseconds, offset by 20, so
 * progress 0 reads "20 msec" and progress 40 reads "60 msec".
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class MsecTextListener implements SeekBar.OnSeekBarChangeListener {
  public final TextView label;
  
  public MsecTextListener(TextView label) {
    this.label = label;
  }
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    int frame_size = progress + 20;
    label.setText(frame_size + " msec");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
  
}
