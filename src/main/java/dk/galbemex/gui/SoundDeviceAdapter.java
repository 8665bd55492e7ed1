package dk.galbemex.gui;

import app.tasks2.SoundSelector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.galbemex.data.IdItemEntry;
import dk.galbemex.utils.ItemActionListener;

import h1.b0_2;
import h1.z0_2;

import java.util.ArrayList;

import o0.r0_2;

import testing.mrido1.gui.R;

import app.listeners.ClickHandler;
import app.listeners.ViewTranslator;

public final class SoundDeviceAdapter extends b0_2 {
  public final PreferencesActivity.SoundSystemPreferenceFragment fragment;
  public final ArrayList items;
  public final SoundSelector primarySelector;
  public final SoundSelector secondarySelector;


  public SoundDeviceAdapter(PreferencesActivity.SoundSystemPreferenceFragment fragment, ArrayList items,
      SoundSelector primarySelector, SoundSelector secondarySelector) {
    this.fragment = fragment;
    this.items = items;
    this.primarySelector = primarySelector;
    this.secondarySelector = secondarySelector;
  }

  @Override
  public int a() {
    return items.size();
  }

  @Override
  public z0_2 f(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_single_choice_option, parent, false);
    return new SoundDeviceOptionHolder(view);
  }

  @Override
  public void e(z0_2 holder, int i) {
    SoundDeviceOptionHolder h = (SoundDeviceOptionHolder) holder;
    final IdItemEntry item = (IdItemEntry) items.get(i);

    // Capture mode is read through primarySelector's fragment, not this adapter's own fragment. A
    // row is selected when its id equals that mode.
    boolean selected = (item.id == PreferencesActivity.SoundSystemPreferenceFragment.getCaptureMode((dk.galbemex.gui.PreferencesActivity.SoundSystemPreferenceFragment) primarySelector.fragment));

    h.radio.setChecked(selected);
    h.name.setText(item.title);
    h.summary.setText(item.summary);

    View itemView = h.a;
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            item.title, ", ",
            ViewTranslator.getTranslatedFormattedText(fragment.getResources(),
                selected ? R.string.accessibility_selected : R.string.accessibility_not_selected)));

    r0_2.o(itemView, null);

    // ItemActionListener codes 6 to 8 are each used by one adapter here. This one uses 7.
    r0_2.m(itemView, p0.d_2.e,
    item.title,
        new ItemActionListener(this, 7, item));

    itemView.setOnClickListener(new ClickHandler(this, 6, item));
  }

}
