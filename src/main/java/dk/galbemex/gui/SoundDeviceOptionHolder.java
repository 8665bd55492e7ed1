/*
 * Holds the radio, name and summary views of an item_single_choice_option row for
 * SoundDeviceAdapter. They are looked up once per inflated row and reused each time the row is
 * rebound.
 */
package dk.galbemex.gui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import testing.mrido1.gui.R;

/**
 * ViewHolder for single–choice sound device items.
 */
public final class SoundDeviceOptionHolder extends ViewHolder {
  public final RadioButton radio;
  public final TextView name;
  public final TextView summary;

  public SoundDeviceOptionHolder(View itemView) {
    super(itemView);
    radio = itemView.findViewById(R.id.single_choice_option_radio);
    name = itemView.findViewById(R.id.single_choice_option_name);
    summary = itemView.findViewById(R.id.single_choice_option_summary);
  }
}
