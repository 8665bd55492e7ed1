/*
 * Lists the gender options of the general preferences as single-choice rows. Each row reads its
 * value from the fragment's static gender values and its label and the current choice from the
 * fragment, and the row whose value matches is checked. Taps and the accessibility click action
 * both route the option value to listeners in app.listeners, which also receive this adapter.
 */
package dk.galbemex.gui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import androidx.core.view.ViewCompat;

import testing.mrido1.gui.R;

import app.listeners.PrefClickListener;
import app.listeners.PrefItemListener;
import app.listeners.ViewTranslator;

public final class GeneralPreferenceAdapter
    extends
    RecyclerView.Adapter {
  public final PreferencesActivity.GeneralPreferenceFragment fragment;

  public GeneralPreferenceAdapter(PreferencesActivity.GeneralPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public int getItemCount() {
    // The row count follows the static value array, so label and selection lookups must handle
    // every value in it.
    return PreferencesActivity.GeneralPreferenceFragment.getGenderValues().length;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_single_choice_option, parent, false);
    return new SingleChoiceOptionHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int i) {
    SingleChoiceOptionHolder h = (SingleChoiceOptionHolder) holder;
    final int opt = PreferencesActivity.GeneralPreferenceFragment.getGenderValues()[i];
    final PreferencesActivity.GeneralPreferenceFragment f = fragment;
    CharSequence genderLabel = PreferencesActivity.GeneralPreferenceFragment.genderLabel(f, opt);
    // A row is checked when its value equals the fragment's selected gender; if that value is not
    // in the array, no row is checked.
    boolean isSelected = (opt == PreferencesActivity.GeneralPreferenceFragment.selectedGender(f));

    h.radio.setChecked(isSelected);
    h.name.setText(genderLabel);
    Resources res = f.getResources();
    h.summary.setText(isSelected
        ? ViewTranslator.getTranslatedFormattedText(res, R.string.accessibility_selected)
        : ViewTranslator.getTranslatedFormattedText(res, R.string.accessibility_not_selected));

    View itemView = h.itemView;
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            genderLabel, ", ",
            ViewTranslator.getTranslatedFormattedText(f.getResources(),
                isSelected ? R.string.accessibility_selected : R.string.accessibility_not_selected)));

    // Any delegate set on the view before is dropped. The click action below then replaces the one
    // from a previous bind rather than adding a second, and uses the option's label as its spoken
    // name.
    ViewCompat.setAccessibilityDelegate(itemView, null);
    ViewCompat.replaceAccessibilityAction(
        itemView, androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, genderLabel,
        new PrefItemListener(opt, 0, this));

    itemView.setOnClickListener(new PrefClickListener(this, opt));
  }

}
