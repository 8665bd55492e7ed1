package app.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import dk.galbemex.gui.CrashDialogActivity;
import dk.galbemex.gui.SoundThemeManagerActivity;

import app.tasks.AnchoredPopupMenu;
import j.i_2;
import k.m_2;
import k.w_2;
import testing.mrido1.gui.R;

/**
 * mode 0 toggles the crash details. Any other mode opens the action menu for one sound-theme
 * event.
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
        // The fields are cast per mode. Mode 0 needs a View and a Button; any other mode needs a
        // SoundThemeManagerActivity and a String.
        switch (mode) {
            case 0:
                CrashDialogActivity.toggleDetails((View)callback, (Button)data, flag, view);
                return;
            default:
                SoundThemeManagerActivity soundThemeManagerActivity = (SoundThemeManagerActivity)callback;
                String string = (String)data;
                AnchoredPopupMenu popupMenu = new AnchoredPopupMenu(soundThemeManagerActivity, view);
                i_2 i_22 = new i_2(soundThemeManagerActivity);
                m_2 m_22 = (m_2)popupMenu.menu;
                i_22.inflate(R.menu.sound_theme_event_actions, m_22);
                // flag decides whether the clear action is offered at all.
                m_22.findItem(R.id.action_event_clear).setVisible(flag);
                // Action code 9 selects this menu's handling in SoundThemeActionHandler.
                popupMenu.itemClickListener = new SoundThemeActionHandler(soundThemeManagerActivity, string, 9);
                // The menu is registered after inflation, so its items already exist.
                ViewTranslator.registerMenu(soundThemeManagerActivity, m_22);
                w_2 w_22 = (w_2)popupMenu.popupHelper;
                if (!w_22.b()) {
                    if (w_22.e == null) throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    w_22.d(0, 0, false, false);
                }
                return;
        }
    }
}
