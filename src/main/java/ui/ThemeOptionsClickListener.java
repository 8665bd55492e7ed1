/*
 * Each click on a theme card's options button builds and shows a new popup menu of card actions,
 * trimmed by the two flags fixed when the listener is made. The chosen item goes to a
 * SoundThemeCardListener built with the same activity, theme name and metadata, so this class only
 * decides which entries are visible.
 */
package ui;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.listeners.SoundThemeCardListener;
import app.listeners.ViewTranslator;

import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import testing.mrido1.gui.R;

/**
 * The options button of a theme card: a menu with edit, copy, export and delete. Only editable
 * themes offer edit and delete, and the built-in one cannot be exported.
 */
public final class ThemeOptionsClickListener implements View.OnClickListener {
    public final SoundThemeManagerActivity activity;
    public final String themeName;
    public final ThemeMetadata metadata;
    /**
     * Governs both edit and delete: a theme that cannot be edited shows neither.
     */
    public final boolean canEdit;
    public final boolean builtIn;

    public ThemeOptionsClickListener(SoundThemeManagerActivity activity, String themeName, ThemeMetadata metadata,
                                     boolean canEdit, boolean builtIn) {
        this.activity = activity;
        this.themeName = themeName;
        this.metadata = metadata;
        this.canEdit = canEdit;
        this.builtIn = builtIn;
    }

    @Override
    public void onClick(View view) {
        // The menu is rebuilt on every click, so item visibility always comes from the current
        // flag values.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.sound_theme_card_actions, menu);
        menu.findItem(R.id.action_card_edit).setVisible(canEdit);
        // Export depends only on builtIn, independent of canEdit.
        menu.findItem(R.id.action_card_export).setVisible(!builtIn);
        menu.findItem(R.id.action_card_delete).setVisible(canEdit);
        popupMenu.setOnMenuItemClickListener(new SoundThemeCardListener(activity, themeName, metadata));
        ViewTranslator.registerMenu(activity, menu);
        popupMenu.show();
    }
}
