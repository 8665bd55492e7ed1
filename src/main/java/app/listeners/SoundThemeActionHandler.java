/*
 * Serves the sound theme manager screen in three roles that share one activity, theme name and
 * mode: accessibility actions, a popup menu for an event sound, and a ThemeOperation whose run()
 * does the file work. perform() either stores pending state on the activity before opening a file
 * or document picker, or calls a preview, clear, select, edit or delete-confirmation method.
 * onMenuItemClick handles only play and clear. run() either loads a theme into a draft or deletes
 * a local theme and resets profiles that used it, throwing IOException when deletion is refused or
 * fails.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import testing.mrido1.gui.R;

import ui.DeleteThemeAction;

/**
 * Sound-theme list action listener.
 */
public final class SoundThemeActionHandler implements ThemeOperation, AccessibilityViewCommand, PopupMenu.OnMenuItemClickListener {
    /**
     * In perform(), modes 1–7 map to actions and anything else, including 0, asks to delete the theme.
     * In run(), mode 0 loads the theme and any other mode deletes it.
     */
    public final int mode;
    public final SoundThemeManagerActivity activity;
    public final String themeName;

    public SoundThemeActionHandler(SoundThemeManagerActivity activity, String themeName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.themeName = themeName;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        String name = themeName;
        SoundThemeManagerActivity a = activity;
        switch (mode) {
            case 1:
                // The event name is stored before the picker opens, so the picker's later result
                // can be matched to that event.
                a.pendingAudioEvent = name;
                a.fileLauncher.launch(new String[]{"*/*"});
                return true;
            case 2:
                a.previewSound(name);
                return true;
            case 3:
                a.deleteDraftSound(name);
                return true;
            case 4:
                a.selectTheme(name);
                return true;
            case 5:
                a.openThemeEditor(name, name, null);
                return true;
            case 6:
                a.openThemeEditor(name, name, null);
                return true;
            case 7:
                // The theme id is stored first in the same way, and the document launcher is
                // started with null input.
                a.pendingExportId = name;
                a.documentLauncher.launch(null);
                return true;
            default:
                // Nothing is deleted here. The confirmation dialog receives a DeleteThemeAction
                // with mode 0 for the same name.
                a.showConfirmDialog(R.string.sound_theme_delete_title, R.string.sound_theme_delete_message,
                        new DeleteThemeAction(a, name, 0));
                return true;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String name = themeName;
        SoundThemeManagerActivity a = activity;
        int itemId = item.getItemId();
        if (itemId == R.id.action_event_play) {
            a.previewSound(name);
            return true;
        }
        if (itemId == R.id.action_event_clear) {
            a.deleteDraftSound(name);
            return true;
        }
        // Returns false for any other item, leaving it unhandled by this listener.
        return false;
    }

    @Override
    public Object run() throws IOException {
        switch (mode) {
            case 0:
                SoundThemeManagerActivity a = activity;
                String name = themeName;
                // A null name or "default" gets empty metadata without a store lookup. Any other
                // name is looked up, and the metadata comes from the entry found.
                ThemeMetadata metadata = name == null || "default".equals(name)
                        ? new ThemeMetadata("", "", "") : a.themeStore.findTheme(name).metadata;
                // The draft is prepared after the metadata is resolved, and both are returned
                // together in one result.
                return new SoundThemeLoadResult(a.themeStore.prepareDraft(name), metadata);
            default:
                SoundThemeManagerActivity a2 = activity;
                String name2 = themeName;

                // Locking the store keeps the lookup, the directory removal and the profile reset
                // as one step against other code that locks the same store.
                synchronized (a2.themeStore) {
                    SoundThemeEntry entry = a2.themeStore.findTheme(name2);
                    // A shared theme stops the operation before any file is touched.
                    if (!entry.local) throw new IOException("Shared theme cannot be deleted here");
                    SoundThemeStore.deleteRecursively(entry.directory);
                    // Success is judged by checking the directory again. If it still exists, the
                    // JSON file and the profiles are left unchanged.
                    if (entry.directory.exists()) throw new IOException("Unable to delete theme");
                    // Also remove the theme's JSON file.
                    File metaFile = new File(
                            SoundThemeCatalogManager.getThemesDirectory(a2.themeStore.context),
                            name2.concat(".json"));
                    // The return value is not checked, so the theme counts as deleted once its
                    // directory is gone.
                    metaFile.delete();
                    ArrayList<ClientProfile> all = ClientPrefs.listProfiles(a2.themeStore.context);
                    int size = all.size();
                    for (int n = 0; n < size; n++) {
                        ClientProfile profile = all.get(n);
                        SharedPreferences prefs = ClientPrefs.openProfilePrefs(a2.themeStore.context, profile.key);
                        // A profile without the key reads as "default" and is left alone. For
                        // example, with three profiles where only one uses this theme, only that
                        // one is rewritten.
                        if (name2.equals(prefs.getString("sound_theme", "default"))) {
                            prefs.edit().putString("sound_theme", "default").apply();
                        }
                    }
                }
                // A delete has no result value, so the caller gets null.
                return null;
        }
    }

}
