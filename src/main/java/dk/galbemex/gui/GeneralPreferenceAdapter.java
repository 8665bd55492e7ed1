package dk.galbemex.gui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import h1.b0_2;
import h1.z0_2;

import o0.r0_2;

import testing.mrido1.gui.R;

import app.listeners.PrefClickListener;
import app.listeners.PrefItemListener;
import app.listeners.ViewTranslator;

public final class GeneralPreferenceAdapter
    extends
    b0_2 {
  public final PreferencesActivity.GeneralPreferenceFragment fragment;

  public GeneralPreferenceAdapter(PreferencesActivity.GeneralPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public int a() {
    // One row per entry of getGenderValues.
    return PreferencesActivity.GeneralPreferenceFragment.getGenderValues().length;
  }

  @Override
  public z0_2 f(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_single_choice_option, parent, false);
    return new SingleChoiceOptionHolder(view);
  }

  @Override
  public void e(z0_2 holder, final int i) {
    SingleChoiceOptionHolder h = (SingleChoiceOptionHolder) holder;
    // Row i shows gender value i. Selection compares that value, not the row position.
    final int opt = PreferencesActivity.GeneralPreferenceFragment.getGenderValues()[i];
    final PreferencesActivity.GeneralPreferenceFragment f = fragment;
    CharSequence genderLabel = PreferencesActivity.GeneralPreferenceFragment.genderLabel(f, opt);
    boolean isSelected = (opt == PreferencesActivity.GeneralPreferenceFragment.selectedGender(f));

    h.radio.setChecked(isSelected);
    h.name.setText(genderLabel);
    Resources res = f.getResources();
    // The selected state is also spelled out as text, besides the radio's checked state.
    h.summary.setText(isSelected
        ? ViewTranslator.getTranslatedFormattedText(res, R.string.accessibility_selected)
        : ViewTranslator.getTranslatedFormattedText(res, R.string.accessibility_not_selected));

    View itemView = h.a;
    // Read as label, then state, for example "<label>, <selected text>".
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            genderLabel, ", ",
            ViewTranslator.getTranslatedFormattedText(f.getResources(),
                isSelected ? R.string.accessibility_selected : R.string.accessibility_not_selected)));

    r0_2.o(itemView, null);
    r0_2.m(
        itemView, p0.d_2.e, genderLabel,
        new PrefItemListener(opt, 0, this));

    // A click anywhere on the row passes the option value, not the index.
    itemView.setOnClickListener(new PrefClickListener(this, opt));
  }

}
