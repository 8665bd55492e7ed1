package app.listeners;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferenceHeader;
import dk.galbemex.gui.PreferencesActivity;

import java.util.ArrayList;

/**
 * A single implementation of {@link AdapterView.OnItemClickListener} for the
 * preferences-landing list: a click on a section opens {@link PreferencesActivity}
 * showing only that section's fragment, for the activity's current profile.
 *
 * <p>The list's header rows come before the sections, so the clicked position is
 * shifted by the header count before it is looked up in {@link #items}.
 */
public final class PreferenceSectionClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity.PreferencesSectionFragment fragment;
    public final ListView listView;
    public final ArrayList items;
    public final MainActivity activity;

    public PreferenceSectionClickListener(final MainActivity.PreferencesSectionFragment fragment, final ListView listView,
            final ArrayList items, final MainActivity activity) {
        this.fragment = fragment;
        this.listView = listView;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View v, final int item, final long id) {
        // Positions include the list's header views, so those are subtracted: with one header,
        // position 3 maps to items index 2.
        int index = item - this.listView.getHeaderViewsCount();

        // Clicking the header does nothing, but don't crash either.
        if (index >= 0 && index < this.items.size()) {
            // Items must be PreferenceHeader instances, since any other type fails this cast.
            PreferenceHeader header = (PreferenceHeader) this.items.get(index);
            Intent intent = new Intent(this.fragment.getActivity(), PreferencesActivity.class);
            // The profile ID makes the preferences screen act on the activity's current profile.
            ClientPrefs.putProfileId(intent, this.activity.profileId);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, header.fragment);
            // Only the clicked header's fragment is shown, without the header list.
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            this.fragment.startActivity(intent);
        }
    }
}
