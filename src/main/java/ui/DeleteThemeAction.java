package ui;

import app.listeners.SoundThemeActionHandler;
import app.listeners.SoundThemeTaskCallback;

import dk.galbemex.gui.SoundThemeManagerActivity;

/** Deletes a sound theme once the user has confirmed it (kind 0), then shows the list again. */
public final class DeleteThemeAction implements Runnable {
    public final SoundThemeManagerActivity activity;
    public final String themeName;
    public final int kind;

    public DeleteThemeAction(SoundThemeManagerActivity activity, String themeName, int kind) {
        this.activity = activity;
        this.themeName = themeName;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.runTask(new SoundThemeActionHandler(activity, themeName, 8),
            new SoundThemeTaskCallback(activity, 4), null);
    }
}
