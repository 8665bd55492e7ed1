/*
 * Forwards a display preference change to a static handler on DisplayPreferenceFragment, along
 * with the fragment and a second listener: mode 0 goes to the theme handler and any other mode to
 * the language handler. The handler's boolean is returned unchanged, so it decides whether the new
 * value is saved.
 */
package app.listeners;

import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

public final class PreferenceChangeDelegate implements Preference.OnPreferenceChangeListener{

    public final PreferencesActivity.DisplayPreferenceFragment fragment;

    /**
     * Not called here; it is only passed through to the chosen handler.
     */
    public final Preference.OnPreferenceChangeListener listener;

    public final int mode;

    public PreferenceChangeDelegate(PreferencesActivity.DisplayPreferenceFragment displayPreferenceFragment, Preference.OnPreferenceChangeListener onPreferenceChangeListener, int mode) {
        this.mode = mode;
        this.fragment = displayPreferenceFragment;
        this.listener = onPreferenceChangeListener;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        switch ( mode ) {
            default:
                return PreferencesActivity.DisplayPreferenceFragment.onAppLanguageChanged(fragment, listener, preference, newValue);
            case 0:
                return PreferencesActivity.DisplayPreferenceFragment.onThemeModeChanged(fragment, listener, preference, newValue);
       
        }
    }

}
