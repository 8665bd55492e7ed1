/*
 * Shows a popup of sound_theme_event_actions anchored on the clicked view and sends item clicks to
 * a SoundThemeActionHandler with code 9 for the string held in data. flag decides whether the
 * clear item is shown. The menu is passed to ViewTranslator.registerMenu before it appears. The
 * switch has only a default branch, so mode does not change the behavior.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import dk.galbemex.gui.SoundThemeManagerActivity;

import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;

import testing.mrido1.gui.R;

/**
 * Opens the action menu for one sound-theme event; its one caller passes mode 1. The crash
 * screen toggles its details with its own listener.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback view;
    public final Object data;
    public final boolean flag;

    public ViewClickHandler(KeyEvent.Callback callback, Object object, boolean bl, int n) {
        this.mode = n;
        this.view = callback;
        this.data = object;
        this.flag = bl;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        boolean flag = this.flag;
        Object data = this.data;
        KeyEvent.Callback callback = this.view;
        // The fields are cast as a SoundThemeManagerActivity and a String.
        switch (mode) {
            default:
                SoundThemeManagerActivity soundThemeManagerActivity = (SoundThemeManagerActivity)callback;
                String string = (String)data;
                // The anchor is the clicked view parameter, which shadows the field of the same
                // name.
                PopupMenu popupMenu = new PopupMenu(soundThemeManagerActivity, view);
                Menu m_22 = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.sound_theme_event_actions, m_22);
                // Clear is visible exactly when flag is true; every other item keeps its menu
                // default.
                m_22.findItem(R.id.action_event_clear).setVisible(flag);
                popupMenu.setOnMenuItemClickListener(new SoundThemeActionHandler(soundThemeManagerActivity, string, 9));
                ViewTranslator.registerMenu(soundThemeManagerActivity, m_22);
                popupMenu.show();
                return;
        }
    }
}
