/*
 * Forwards a preference change to one of two static handlers of GeneralPreferenceFragment, chosen
 * by mode: 0 calls the nickname handler and any other value calls the web login handler. The
 * handler's boolean is returned unchanged, so it decides whether Android stores the new value.
 */
package app.listeners;

import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

public final class GeneralPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final PreferencesActivity.GeneralPreferenceFragment fragment;
    public final int mode;

    public GeneralPreferenceChangeListener(PreferencesActivity.GeneralPreferenceFragment generalPreferenceFragment, int i) {
        this.mode = i;
        this.fragment = generalPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        switch (this.mode) {
            case 0:
                return PreferencesActivity.GeneralPreferenceFragment.onNicknameChanged(this.fragment, preference, obj);
            default:
                return PreferencesActivity.GeneralPreferenceFragment.onWebLoginChanged(this.fragment, preference, obj);
        }
    }
}
