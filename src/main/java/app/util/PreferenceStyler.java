/*
 * Walks a preference tree and gives each item a row or header layout, plus a trailing widget
 * chosen by its type, descending into every nested group. A separate method removes a ListView's
 * dividers and selector and pads it vertically. The two methods share no state and can be called
 * in either order.
 */
package app.util;

import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.widget.ListView;

import testing.mrido1.gui.R;

/**
 * Utility class to apply visual styling and layouts to preferences.
 */
public abstract class PreferenceStyler {
    /**
     * Recursively applies appropriate layout resources to preferences based on their type.
     */
    public static void applyPreferenceLayouts(PreferenceGroup group) {
        // A null group ends the walk without error, and this also covers a null passed at the top
        // level.
        if (group == null) return;
        int count = group.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference p = group.getPreference(i);
            if (p == null) continue;

            // PreferenceCategory is itself a PreferenceGroup, so it must be tested before the
            // generic group branch, or it would get the item row instead of the header.
            if (p instanceof PreferenceCategory category) {
                category.setLayoutResource(R.layout.pref_category_header);
                applyPreferenceLayouts(category);
            } else if (p instanceof CheckBoxPreference) {
                // Checkbox and switch items get the same row and the same switch widget.
                p.setLayoutResource(R.layout.pref_item_row);
                p.setWidgetLayoutResource(R.layout.pref_widget_switch);
            } else if (p instanceof SwitchPreference) {
                p.setLayoutResource(R.layout.pref_item_row);
                p.setWidgetLayoutResource(R.layout.pref_widget_switch);
            } else if (p instanceof ListPreference
                    || p instanceof EditTextPreference
                    || p instanceof DialogPreference) {
                // ListPreference and EditTextPreference are DialogPreference subclasses, so the
                // DialogPreference test alone would also match them.
                p.setLayoutResource(R.layout.pref_item_row);
                p.setWidgetLayoutResource(R.layout.pref_widget_chevron);
            } else if (p instanceof PreferenceGroup nested) {
                // Other groups, such as nested screens, get a plain row with no widget and are
                // then walked recursively.
                p.setLayoutResource(R.layout.pref_item_row);
                applyPreferenceLayouts(nested);
            } else {
                // Any other type falls back to the row with the chevron widget.
                p.setLayoutResource(R.layout.pref_item_row);
                p.setWidgetLayoutResource(R.layout.pref_widget_chevron);
            }
        }
    }

    /**
     * Removes the default divider and selector of a ListView and adds vertical padding.
     */
    public static void styleListView(ListView lv) {
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setSelector(android.R.color.transparent);
        // Lets rows scroll into the padding area instead of being clipped at its edge.
        lv.setClipToPadding(false);
        // Converts 8dp to pixels and truncates: density 2.0 gives 16px, and 1.5 gives 12px.
        int padV = (int) (lv.getResources().getDisplayMetrics().density * 8.0F);
        lv.setPadding(0, padV, 0, padV);
    }
}
