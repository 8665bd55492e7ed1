/*
 * Routes a preference click to one of three static handlers in PreferencesActivity, chosen by
 * kind, and returns the handler's result as the click's consumed flag.
 */
package app.listeners;

import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    // 0 gender, 1 battery optimization, otherwise display translations.
    public final int kind;
    public final PreferencesActivity.BasePreferenceFragment fragment;

    public PreferenceClickListener(final PreferencesActivity.BasePreferenceFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // The fragment is cast to the type each handler needs. Kinds 0 and 1 therefore require a
        // GeneralPreferenceFragment and any other kind a DisplayPreferenceFragment, or a
        // ClassCastException is thrown.
        switch (kind) {
            case 0:
                return PreferencesActivity.GeneralPreferenceFragment.onGenderSelectionClick((PreferencesActivity.GeneralPreferenceFragment) fragment, preference);
            case 1:
                return PreferencesActivity.GeneralPreferenceFragment.onBatteryOptimizationClick((PreferencesActivity.GeneralPreferenceFragment) fragment, preference);
            default:
                return PreferencesActivity.DisplayPreferenceFragment.onTranslationManageClick((PreferencesActivity.DisplayPreferenceFragment) fragment, preference);
        }
    }
}
