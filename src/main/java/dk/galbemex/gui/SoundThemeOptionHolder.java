package dk.galbemex.gui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import testing.mrido1.gui.R;

/**
 * ViewHolder for single–choice sound theme items.
 */
public final class SoundThemeOptionHolder extends ViewHolder {
  /**
   * Views are looked up once per row by the sound_theme_option ids. Each may be null if the layout
   * lacks the id.
   */
  public final RadioButton radio;
  public final TextView name;
  public final TextView summary;
  // Id of the remove accessibility action on this row, so a rebind can drop it.
  public int removeActionId;

  public SoundThemeOptionHolder(View itemView) {
    super(itemView);
    radio = itemView.findViewById(R.id.sound_theme_option_radio);
    name = itemView.findViewById(R.id.sound_theme_option_name);
    summary = itemView.findViewById(R.id.sound_theme_option_summary);
  }
}
