/*
 * Holds the radio, name and summary views of one item_single_choice_option row. They are looked up
 * once per inflated row, so GeneralPreferenceAdapter can rebind recycled rows without searching
 * the view tree.
 */
package dk.galbemex.gui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import testing.mrido1.gui.R;

/**
 * ViewHolder for single–choice option items.
 */
public final class SingleChoiceOptionHolder extends ViewHolder {
  public final RadioButton radio;
  public final TextView name;
  public final TextView summary;

  public SingleChoiceOptionHolder(View itemView) {
    super(itemView);
    radio = itemView.findViewById(R.id.single_choice_option_radio);
    name = itemView.findViewById(R.id.single_choice_option_name);
    summary = itemView.findViewById(R.id.single_choice_option_summary);
  }
}
