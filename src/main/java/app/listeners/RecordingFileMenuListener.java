/*
 * Popup menu handler for one recording file that maps item ids 1, 2 and 3 to play, share and
 * confirm-delete on the owning sheet.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import dk.galbemex.gui.RecordingFilesBottomSheet;

import java.io.File;

public final class RecordingFileMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final File file;
    public final RecordingFilesBottomSheet sheet;

    public RecordingFileMenuListener(RecordingFilesBottomSheet fileBottomSheet, File file) {
        this.sheet = fileBottomSheet;
        this.file = file;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RecordingFilesBottomSheet fileBottomSheet = this.sheet;
        boolean handled = true;
        int itemId = menuItem.getItemId();
        File file = this.file;
        if (itemId == 1) {
            fileBottomSheet.play(file);
            return handled;
        } else if (itemId == 2) {
            fileBottomSheet.shareRecording(file);
            return handled;
        } else if (itemId != 3) {
            return false;
        } else {
            fileBottomSheet.confirmDelete(file);
            return handled;
        }
    }
}
