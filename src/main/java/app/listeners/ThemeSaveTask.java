/*
 * Validates and installs a sound theme as a ThemeOperation, returning the theme ID it used. It
 * requires a non-blank name in the metadata and at least one sound file in soundFolder, and throws
 * IOException with a message otherwise. With no themeName, it derives a new unique ID from the
 * name. A given themeName is used as-is, and installTheme is told which case applies through its
 * last argument.
 */
package app.listeners;

import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.io.IOException;

public final class ThemeSaveTask implements ThemeOperation {
    public final SoundThemeManagerActivity activity;
    public final File   soundFolder;
    public final String themeName;
    public final ThemeMetadata theme;

    public ThemeSaveTask(SoundThemeManagerActivity soundThemeManagerActivity, File file, String string, ThemeMetadata themeMetadata) {
        this.activity    = soundThemeManagerActivity;
        this.soundFolder = file;
        this.themeName   = string;
        this.theme       = themeMetadata;
    }

    @Override
    public final Object run() throws IOException {
        SoundThemeStore store = this.activity.themeStore;
        String string;
        ThemeMetadata themeMetadata = this.theme;
        // The checks run in order, so a missing name is reported before an empty folder.
        if (themeMetadata == null || (string = themeMetadata.name) == null || string.trim().isEmpty()) {
            throw new IOException("Theme name is required");
        }
        File file = this.soundFolder;
        if (SoundThemeStore.countSoundFiles(file) == 0) {
            throw new IOException("Add at least one sound");
        }
        String string2 = this.themeName;
        if (string2 == null) {
            String string3 = string;
            String string4 = dk.galbemex.data.ClientPrefs.toThemeId(string3);
            string2 = store.uniqueThemeName(string4);
        }
        SoundThemeStore soundThemeStore = store;
        ThemeMetadata themeMetadata2 = this.theme;
        File file2 = file;
        String string5 = string2;
        // True only when the caller supplied the ID, not when it was derived here.
        boolean bl = this.themeName != null;
        soundThemeStore.installTheme(themeMetadata2, file2, string5, bl);
        return string2;
    }
}
