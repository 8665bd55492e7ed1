/*
 * Shows ItemEntry options as single-choice rows in the sound system preferences, checking the row
 * whose key matches the fragment's input device id. Taps and the accessibility click action both
 * pass this adapter, a fixed code and the item to shared listener classes.
 */
package dk.galbemex.gui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.galbemex.data.ItemEntry;
import dk.galbemex.utils.ItemActionListener;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

import androidx.core.view.ViewCompat;

import testing.mrido1.gui.R;

import app.listeners.ClickListener;
import app.listeners.ViewTranslator;

public final class SoundSystemAdapter extends RecyclerView.Adapter {
  public final PreferencesActivity.SoundSystemPreferenceFragment fragment;
  public final ArrayList items;

  public SoundSystemAdapter(PreferencesActivity.SoundSystemPreferenceFragment fragment, ArrayList items) {
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_single_choice_option, parent, false);
    return new SoundSystemOptionHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    SoundSystemOptionHolder h = (SoundSystemOptionHolder) holder;
    final ItemEntry item = (ItemEntry) items.get(i);
    // TextUtils.equals treats two nulls as equal, so with no input device id a row whose key is
    // null is checked. For example, key "a" against id "a" is checked, while "a" against null is
    // not.
    boolean selected = TextUtils.equals(item.key, PreferencesActivity.SoundSystemPreferenceFragment.getInputDeviceId(fragment));

    h.radio.setChecked(selected);
    h.name.setText(item.title);
    h.summary.setText(item.summary);

    View itemView = h.itemView;
    itemView.setContentDescription(
        ViewTranslator.concatenateTexts(
            item.title, ", ",
            ViewTranslator.getTranslatedFormattedText(fragment.getResources(),
                selected ? R.string.accessibility_selected : R.string.accessibility_not_selected)));

    // Any delegate set on the view before is dropped. The click action below then replaces the one
    // from a previous bind rather than adding a second.
    ViewCompat.setAccessibilityDelegate(itemView, null);
    ViewCompat.replaceAccessibilityAction(
        itemView, androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, item.title,
        new ItemActionListener(this, 6, item));

    itemView.setOnClickListener(new ClickListener(this, 5, item));
  }

}
