/*
 * Forwards a preference change to one of two static handlers in GeneralPreferenceFragment, where
 * kind 0 handles the auto-away setting and any other value handles turning off voice activity.
 * Each handler receives the fragment, the activity, the stored checkbox and the changed preference
 * with its new value. Its boolean becomes the listener's result, which decides whether Android
 * stores the new value.
 */
package app.listeners;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

/**
 * Preference change listener that runs one of two bodies, chosen by {@code kind}.
 */
public final class PreferenceChangeHandler
        implements Preference.OnPreferenceChangeListener {

    /** Selects which body this instance runs. */
    public final int kind;
    public final PreferencesActivity.GeneralPreferenceFragment fragment;
    public final PreferencesActivity activity;
    public final CheckBoxPreference preference;

    public PreferenceChangeHandler(PreferencesActivity.GeneralPreferenceFragment fragment, PreferencesActivity activity, CheckBoxPreference preference, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        switch (kind) {
            case 0: return PreferencesActivity.GeneralPreferenceFragment.onAutoAwayChanged(fragment, activity, preference, pref, newValue);
            default: return PreferencesActivity.GeneralPreferenceFragment.onVoiceActivityDisableChanged(fragment, activity, preference, pref, newValue);
        }
    }
}
