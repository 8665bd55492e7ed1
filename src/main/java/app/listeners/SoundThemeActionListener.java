/*
 * Builds an accessibility command for one theme row. In mode 0, perform passes the row's view to a
 * kind 4 ClickListener with the theme. In any other mode, it shows a delete confirmation whose
 * positive button runs a kind 3 DialogActionListener on the adapter's fragment, and hands the
 * dialog to ViewTranslator.trackDialog.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import dk.galbemex.gui.SoundEventsAdapter;

import testing.mrido1.gui.R;

/**
 * Screen-reader actions on a sound theme row of the sound events preferences: mode 0 uses the
 * theme (as a tap does), mode 1 asks before removing it.
 */
public final class SoundThemeActionListener implements AccessibilityViewCommand {
    public final SoundEventsAdapter adapter;
    public final String theme;
    public final int mode;

    public SoundThemeActionListener(SoundEventsAdapter adapter, String theme, int mode) {
        this.adapter = adapter;
        this.theme = theme;
        this.mode = mode;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        // Every mode other than 0 takes the confirmation branch, not only mode 1.
        if (mode == 0) {
            new ClickListener(adapter, 4, theme).onClick(view);
        } else {
            ViewTranslator.trackDialog(new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.sound_theme_delete_title)
                    .setMessage(R.string.sound_theme_delete_message)
                    .setPositiveButton(R.string.sound_theme_delete, new DialogActionListener(adapter.fragment, 3, theme))
                    .setNegativeButton(ViewTranslator.getTranslatedText(view.getContext(), android.R.string.cancel), null)
                    .show());
        }
        // Returns true in both modes, so the command counts as handled even when the dialog is
        // only shown and then cancelled.
        return true;
    }
}
