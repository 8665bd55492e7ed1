package app.listeners;

import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.util.List;
import java.util.function.Consumer;

import testing.mrido1.gui.R;

/**
 * What the theme manager shows once a background theme operation is done. Kind 3 (an event's
 * sound was replaced) redraws the editor with the draft changed, kind 5 shows the listed themes,
 * and the others (0 and 1 imports, 2 export, 4 delete) reload the list and announce the result.
 */
public final class SoundThemeTaskCallback implements Consumer<Object> {
    public final SoundThemeManagerActivity activity;
    public final int kind;

    public SoundThemeTaskCallback(SoundThemeManagerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        switch (kind) {
            case 3:
                activity.dirty = true;
                activity.showEditor();
                return;
            case 5:
                activity.showThemeList((List<SoundThemeEntry>) result);
                return;
            default:
                activity.loadThemes();
                activity.announce(R.string.sound_theme_action_done);
        }
    }
}
