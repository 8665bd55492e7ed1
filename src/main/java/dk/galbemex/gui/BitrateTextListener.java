/*
 * Seek-bar listener that shows the bar's progress as a bitrate label, treating each progress step
 * as 100 bit/s above a minimum.
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class BitrateTextListener implements SeekBar.OnSeekBarChangeListener {
  public final TextView label;
  public final int offset;
  
  public BitrateTextListener(int mininum_bitrate, TextView label) {
    this.offset = mininum_bitrate;
    this.label = label;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    // Integer division truncates: with offset 6000 and progress 55, (5500 + 6000) / 1000 gives 11.
    int kbits = (progress * 100 + offset) / 1000;
    label.setText(kbits + " kbit/s");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
  
}
