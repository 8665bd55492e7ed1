/*
 * Handles a click on one gender option row. The position fixed at construction is passed as the
 * gender to GeneralPreferenceFragment.setGender on the adapter's fragment. The adapter is then
 * refreshed so its rows rebind with the new choice.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.gui.GeneralPreferenceAdapter;
import dk.galbemex.gui.PreferencesActivity;

public final class PrefClickListener implements View.OnClickListener {
    public final GeneralPreferenceAdapter owner;
    public final int position;

    public PrefClickListener(GeneralPreferenceAdapter generalPreferenceAdapter, int n) {
        this.owner = generalPreferenceAdapter;
        this.position = n;
    }

    @Override
    public final void onClick(View view) {
        int gender = position;
        GeneralPreferenceAdapter adapter = owner;
        PreferencesActivity.GeneralPreferenceFragment.setGender(adapter.fragment, gender);
        adapter.notifyDataSetChanged();
    }
}
