/*
 * Serves one sound theme card in SoundThemeManagerActivity, acting both as an accessibility
 * command and as the card's popup-menu listener. Both routes end in activity methods: the theme
 * editor, the export document launcher, or a confirm dialog that runs DeleteThemeAction.
 */
package app.listeners;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import testing.mrido1.gui.R;

import ui.DeleteThemeAction;

public final class SoundThemeCardListener implements AccessibilityViewCommand, PopupMenu.OnMenuItemClickListener {

    public final SoundThemeManagerActivity activity;
    public final String themeName;
    public final ThemeMetadata theme;

    public SoundThemeCardListener(final SoundThemeManagerActivity activity, final String themeName, final ThemeMetadata theme) {
        this.activity = activity;
        this.themeName = themeName;
        this.theme = theme;
    }

    /**
     * The accessibility action performs the same copy as the menu's copy item and proposes a copy
     * name built from the theme's display name.
     */
    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        final String copyDefaultName = activity.getString(R.string.sound_theme_copy_name, theme.name);
        activity.openThemeEditor(themeName, null, copyDefaultName);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        final SoundThemeManagerActivity activity = this.activity;
        final String themeName = this.themeName;

        if (itemId == R.id.action_card_edit) {
            // Edit passes themeName as both the source and the target id, whereas copy passes a
            // null target id and a proposed name instead.
            activity.openThemeEditor(themeName, themeName, null);
            return true;
        } else if (itemId == R.id.action_card_copy) {
            final String copyDefaultName = activity.getString(R.string.sound_theme_copy_name, theme.name);
            activity.openThemeEditor(themeName, null, copyDefaultName);
            return true;
        } else if (itemId == R.id.action_card_export) {
            // The theme id is stored on the activity before launching, because the launcher
            // receives only null and cannot carry it.
            activity.pendingExportId = themeName;
            activity.documentLauncher.launch(null);
            return true;
        } else if (itemId == R.id.action_card_delete) {
            activity.showConfirmDialog(R.string.sound_theme_delete_title, R.string.sound_theme_delete_message,
                    new DeleteThemeAction(activity, themeName, 0));
            return true;
        }

        // Returning false leaves unrecognized menu items unhandled by this listener.
        return false;
    }
}
