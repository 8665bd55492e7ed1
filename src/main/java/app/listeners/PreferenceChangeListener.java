package app.listeners;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import dk.galbemex.gui.PreferencesActivity;

/**
 * A single implementation of {@link android.preference.Preference.OnPreferenceChangeListener}
 * for two checkbox preferences in {@link PreferencesActivity}.
 *
 * <p>{@code onPreferenceChange} forwards the activity, the captured checkbox preference, the
 * changed preference and the new value to a handler and returns its result: kind {@code 0}
 * uses the general preference fragment's handler, every other kind the sound-system
 * preference fragment's handler.
 */
public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    // The activity passed on to the handler.
    public final PreferencesActivity activity;
    // The captured checkbox preference passed to the handler.
    public final CheckBoxPreference preference;
    // Which handler to forward onPreferenceChange to, fixed at construction.
    public final int kind;

    /**
     * Constructs the listener.
     *
     * @param activity   The activity passed on to the handler.
     * @param preference The checkbox preference captured for the change.
     * @param kind       {@code 0} for the general handler, otherwise the sound-system handler.
     */
    public PreferenceChangeListener(final PreferencesActivity activity,
            final CheckBoxPreference preference, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference pref, final Object newValue) {
        // The handler's result is returned unchanged. Under the Preference API, returning false
        // keeps the new value from being saved.
        switch (this.kind) {
            case 0:
                return PreferencesActivity.GeneralPreferenceFragment.onFeedbackCheckboxChanged(this.activity,
                        this.preference, pref, newValue);
            // Every kind other than 0, negative ones included, goes to the speakerphone handler.
            default:
                return PreferencesActivity.SoundSystemPreferenceFragment.onSpeakerphoneChanged(this.activity,
                        this.preference, pref, newValue);
        }
    }
}
