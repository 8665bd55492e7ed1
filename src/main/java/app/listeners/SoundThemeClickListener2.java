package app.listeners;

import android.view.View;

import dk.galbemex.gui.SoundThemeManagerActivity;

/**
 * Click listener for sound theme rows, body chosen by {@code kind}.
 */
public final class SoundThemeClickListener2
        implements View.OnClickListener {

    public final int kind;
    public final SoundThemeManagerActivity activity;
    public final String text;

    public SoundThemeClickListener2(SoundThemeManagerActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: pickThemeFile(activity, text, v); break;
            case 1: removeTheme(activity, text, v); break;
            default: importTheme(activity, text, v); break;
        }
    }

    private static void pickThemeFile(SoundThemeManagerActivity activity, String themeKey, View v) {
        // The key is stored on the activity before fileLauncher.launch is called with a filter that
        // accepts any MIME type.
        activity.pendingAudioEvent = themeKey;
        activity.fileLauncher.launch(new String[]{"*/*"});
    }

    private static void importTheme(SoundThemeManagerActivity activity, String displayName, View v) {
        // The display name is passed as both of the first two arguments, with null as the third.
        activity.openThemeEditor(displayName, displayName, null);
    }

    private static void removeTheme(SoundThemeManagerActivity activity, String displayName, View v) {
        activity.selectTheme(displayName);
    }
}
