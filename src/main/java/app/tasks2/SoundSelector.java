package app.tasks2;

import android.preference.PreferenceFragment;

/**
 * The preference fragment that a sound-system option list (capture mode, screen-sharing audio)
 * reads its current choice from and reports a new choice to.
 */
public final class SoundSelector {
    public final PreferenceFragment fragment;

    public SoundSelector(PreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
