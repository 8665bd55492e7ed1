/*
 * Picks one of three static preference handlers by mode and returns its boolean as the change
 * result. Mode 0 goes to the dynamic translation handler and mode 1 to the Wi-Fi-only handler,
 * both on DisplayPreferenceFragment. Any other mode goes to the connection handler on
 * ConnectionPreferenceFragment.
 */
package app.listeners;

import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

/**
 * Routes preference changes to the display or connection preference fragment.
 */
public final class PreferenceChangeRouter implements Preference.OnPreferenceChangeListener{
         public final int mode;

        /**
         * Stored as the base type and cast in onPreferenceChange, so modes 0 and 1 need a
         * DisplayPreferenceFragment and other modes a ConnectionPreferenceFragment, or the cast
         * throws.
         */
        public final PreferencesActivity.BasePreferenceFragment fragment;

        public PreferenceChangeRouter(PreferencesActivity.BasePreferenceFragment preferenceFragment, int mode) {
             this.mode=mode;
            this.fragment = preferenceFragment;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
                final PreferencesActivity.BasePreferenceFragment basePreferenceFragment = this.fragment;
                switch (this.mode) {
                            case 0:
                                return PreferencesActivity.DisplayPreferenceFragment.onDynamicTranslationChanged((PreferencesActivity.DisplayPreferenceFragment) basePreferenceFragment, preference, newValue);
                            case 1:
                                return PreferencesActivity.DisplayPreferenceFragment.onWifiOnlyChanged((PreferencesActivity.DisplayPreferenceFragment) basePreferenceFragment, preference, newValue);
                            default:
                            return PreferencesActivity.ConnectionPreferenceFragment.onConnectionPreferenceChanged((PreferencesActivity.ConnectionPreferenceFragment) basePreferenceFragment, preference, newValue);
                }
        }
}
