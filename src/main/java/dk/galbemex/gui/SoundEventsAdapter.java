/*
 * Lists the sound themes of the sound events preferences as single-choice rows. Values and display
 * entries are parallel lists from the fragment, and the checked row is the one whose value equals
 * the sound_theme preference. Every row responds to taps. Themes other than "default" also get a
 * labelled accessibility click and a remove action, and the holder tracks the remove action's id
 * so recycled rows can be reset.
 */
package dk.galbemex.gui;

import android.preference.ListPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.List;

import androidx.core.view.ViewCompat;

import testing.mrido1.gui.R;

import app.listeners.ClickListener;
import app.listeners.SoundThemeActionListener;
import app.listeners.ViewTranslator;

public final class SoundEventsAdapter extends RecyclerView.Adapter {
  public final PreferencesActivity.SoundEventsPreferenceFragment fragment;

  public SoundEventsAdapter(PreferencesActivity.SoundEventsPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public int getItemCount() {
    return PreferencesActivity.SoundEventsPreferenceFragment.getSoundThemeValues(fragment).size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_sound_theme_option, parent, false);
    return new SoundThemeOptionHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    SoundThemeOptionHolder h = (SoundThemeOptionHolder) holder;
    final PreferencesActivity.SoundEventsPreferenceFragment f = fragment;

    List<String> values = PreferencesActivity.SoundEventsPreferenceFragment.getSoundThemeValues(f);
    final String value = values.get(i);

    List<String> entries = PreferencesActivity.SoundEventsPreferenceFragment.getSoundThemeEntries(f);
    // Entries are indexed by the same position as values, so an entries list shorter than values
    // makes List.get throw for the last rows.
    final String label = entries.get(i);

    ListPreference lp = (ListPreference) f.findPreference("sound_theme");
    // Without the preference, "default" counts as current, so the default theme row is checked.
    String current = lp != null ? lp.getValue() : "default";
    final boolean selected = TextUtils.equals(current, value);

    h.radio.setChecked(selected);
    h.name.setText(label);
    h.summary.setText(PreferencesActivity.SoundEventsPreferenceFragment.getSoundThemeSourceLabel2(f, value));

    View itemView = h.itemView;
    // Read the row as one item: name, selection state and source.
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            label, ", ",
            ViewTranslator.getTranslatedFormattedText(f.getResources(),
                selected ? R.string.accessibility_selected : R.string.accessibility_not_selected),
            ", ",
            PreferencesActivity.SoundEventsPreferenceFragment.getSoundThemeSourceLabel2(f, value)));
    itemView.setTag(R.id.tag_translation_skip_description, Boolean.TRUE);

    ViewCompat.setAccessibilityDelegate(itemView, null);
    // A recycled row may still carry the custom click and remove actions of a non-default theme.
    // Removing both first means a "default" row ends up with only the plain click listener.
    ViewCompat.removeAccessibilityAction(itemView,
        androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId());
    if (h.removeActionId != 0) {
      ViewCompat.removeAccessibilityAction(itemView, h.removeActionId);
      // Zero marks a holder with no remove action, so the id is reset after removal.
      h.removeActionId = 0;
    }
    itemView.setOnClickListener(new ClickListener(this, 4, value));

    // Extra accessibility actions for non-default themes.
    if (!"default".equals(value)) {
      ViewCompat.replaceAccessibilityAction(
          itemView, androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, label,
          new SoundThemeActionListener(this, value, 0));
      // The returned id is kept so the next bind of this holder can remove exactly this action.
      h.removeActionId = ViewCompat.addAccessibilityAction(
          itemView, f.getString(R.string.button_remove),
          new SoundThemeActionListener(this, value, 1));
    }
  }

}
