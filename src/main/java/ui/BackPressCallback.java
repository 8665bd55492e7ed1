package ui;

import androidx.activity.OnBackPressedCallback;

import dk.galbemex.gui.SoundThemeManagerActivity;

/** Back on the theme manager (kind 1): leaves the editor or the screen as onBackRequested decides. */
public final class BackPressCallback extends OnBackPressedCallback {
    public final SoundThemeManagerActivity activity;
    public final int kind;

    public BackPressCallback(SoundThemeManagerActivity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        activity.onBackRequested();
    }
}
