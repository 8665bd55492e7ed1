/*
 * Wraps one sound theme manager operation as a Runnable, with the action code fixed when it is
 * constructed.
 */
package app.listeners;

import android.widget.Toast;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.util.Collections;

import testing.mrido1.gui.R;

/**
 * Dispatches one sound theme manager action. Action 0 discards the draft, 1 saves, 2 leaves the
 * editor (asking first when there are changes), and any other value shows an empty theme list.
 */
public final class ThemeManagerAction implements Runnable {

    public final int action;
    public final SoundThemeManagerActivity activity;

    public ThemeManagerAction(SoundThemeManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        int i = action;
        SoundThemeManagerActivity thiss = activity;
        if (i == 0) {
            file(thiss);
        } else if (i != 1) {
            if (i != 2) {
                applyThemeSounds(thiss);
            } else {
                checkCompleteness(thiss);
            }
        } else {
            saveCurrentTheme(thiss);
        }
    }

    private void file(SoundThemeManagerActivity activity) {
        activity.discardDraft();
    }

    /**
     * Checks run in order and stop at the first failure: a non-empty name, then at least one sound
     * file in the draft directory.
     */
    private void saveCurrentTheme(SoundThemeManagerActivity activity) {
        ThemeMetadata metadata = activity.buildDraftMetadata();
        if (metadata.name.isEmpty()) {
            activity.nameInput.setError(ViewTranslator.getTranslatedFormattedText(activity.getResources(), R.string.sound_theme_name_required));
        } else if (ClientPrefs.listSoundFiles(activity.draftDir).isEmpty()) {
            Toast.makeText(activity, R.string.sound_theme_sound_required, Toast.LENGTH_SHORT).show();
        } else {
            File targetDirectory = activity.draftDir;
            String originalName = activity.editingId;
            // The save task receives the draft directory, the id being edited as the original
            // name, and the metadata built above. The accept consumer gets the same directory, so
            // both work on the draft that was checked.
            activity.runTask(new ThemeSaveTask(activity, targetDirectory, originalName, metadata), new ThemeAcceptConsumer(activity, targetDirectory), null);
        }
    }

    private void checkCompleteness(SoundThemeManagerActivity activity) {
        activity.onBackRequested();
    }

    private void applyThemeSounds(SoundThemeManagerActivity activity) {
        activity.showThemeList(Collections.emptyList());
    }
}
