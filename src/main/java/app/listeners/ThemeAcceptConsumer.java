/*
 * Runs once a sound theme is accepted. It ends the activity's edit session by clearing editingId,
 * dirty and draftDir. It then queues deletion of the given folder on the activity's executor,
 * reloads the theme list and announces completion.
 */
package app.listeners;

import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.util.function.Consumer;

import testing.mrido1.gui.R;

public final class ThemeAcceptConsumer implements Consumer<String> {
    public final SoundThemeManagerActivity activity;
    public final File folder;

    public ThemeAcceptConsumer(SoundThemeManagerActivity soundThemeManagerActivity, File file) {
        this.activity = soundThemeManagerActivity;
        this.folder = file;
    }

    @Override
    public final void accept(String changedButton) {
        File file = folder;
        SoundThemeManagerActivity soundThemeManagerActivity = activity;
        soundThemeManagerActivity.editingId = null;
        soundThemeManagerActivity.dirty = false;
        soundThemeManagerActivity.draftDir = null;
        // Clean up the folder on the background executor.
        soundThemeManagerActivity.executor.execute(new FileDeleteRunnable(file, 2));
        soundThemeManagerActivity.loadThemes();
        soundThemeManagerActivity.announce(R.string.sound_theme_action_done);
    }
}
