/*
 * Runs a screen-reader action added to a recording row. The adapter's data is taken as the
 * RecordingFilesBottomSheet, and the kind chosen when the action was added picks play, share or
 * delete confirmation for the bound file.
 */
package app.listeners;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import dk.galbemex.gui.RecordingFilesBottomSheet;

import java.io.File;

/** A screen-reader action of a recording row: kind 0 plays it, 1 shares it, any other asks to delete it. */
public final class RecordingActionListener implements AccessibilityViewCommand {
    public final MultiListAdapter adapter;
    public final File file;
    public final int kind;

    public RecordingActionListener(MultiListAdapter adapter, File file, int kind) {
        this.adapter = adapter;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        // adapter.data must be a RecordingFilesBottomSheet, or this cast throws
        // ClassCastException.
        RecordingFilesBottomSheet sheet = (RecordingFilesBottomSheet) adapter.data;
        switch (kind) {
            case 0:
                sheet.play(file);
                break;
            case 1:
                sheet.shareRecording(file);
                break;
            default:
                sheet.confirmDelete(file);
                break;
        }
        // Every kind reports the action as handled.
        return true;
    }
}
