/*
 * Shows a list of IdItemEntry options as single-choice rows in the sound system preferences. A row
 * is checked when its id equals the capture mode read from the fragment held by primarySelector.
 * Both a tap and the accessibility click action pass this adapter, a fixed code and the row's item
 * to shared listener classes.
 */
package dk.galbemex.gui;

import app.tasks2.SoundSelector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.galbemex.data.IdItemEntry;
import dk.galbemex.utils.ItemActionListener;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

import androidx.core.view.ViewCompat;

import testing.mrido1.gui.R;

import app.listeners.ClickListener;
import app.listeners.ViewTranslator;

public final class SoundDeviceAdapter extends RecyclerView.Adapter {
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
  public int getItemCount() {
    return items.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_single_choice_option, parent, false);
    return new SoundDeviceOptionHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    SoundDeviceOptionHolder h = (SoundDeviceOptionHolder) holder;
    final IdItemEntry item = (IdItemEntry) items.get(i);

    // Selection comes from primarySelector's fragment while texts use the fragment field. The cast
    // requires that fragment to be a SoundSystemPreferenceFragment, or a ClassCastException is
    // thrown.
    boolean selected = (item.id == PreferencesActivity.SoundSystemPreferenceFragment.getCaptureMode((dk.galbemex.gui.PreferencesActivity.SoundSystemPreferenceFragment) primarySelector.fragment));

    h.radio.setChecked(selected);
    h.name.setText(item.title);
    h.summary.setText(item.summary);

    View itemView = h.itemView;
    // The spoken description joins the title, a comma and the translated selected or not-selected
    // text; the summary is not part of it.
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            item.title, ", ",
            ViewTranslator.getTranslatedFormattedText(fragment.getResources(),
                selected ? R.string.accessibility_selected : R.string.accessibility_not_selected)));

    // Any delegate set on the view before is dropped. The click action below then replaces the one
    // from a previous bind rather than adding a second.
    ViewCompat.setAccessibilityDelegate(itemView, null);

    ViewCompat.replaceAccessibilityAction(itemView, androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
    item.title,
        new ItemActionListener(this, 7, item));

    itemView.setOnClickListener(new ClickListener(this, 6, item));
  }

}
