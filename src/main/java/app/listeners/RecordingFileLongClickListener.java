/*
 * Long-press handler for a recording row. It opens a popup menu anchored on the pressed view that
 * offers play, share and delete for file, and passes the choice to RecordingFileMenuListener. The
 * adapter's data must be the RecordingFilesBottomSheet, or the cast fails.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupMenu;

import dk.galbemex.gui.RecordingFilesBottomSheet;

import java.io.File;

import testing.mrido1.gui.R;

public final class RecordingFileLongClickListener implements View.OnLongClickListener {
    public final MultiListAdapter adapter;
    public final File file;

    public RecordingFileLongClickListener(MultiListAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final boolean onLongClick(View view) {
        RecordingFilesBottomSheet recordingFilesBottomSheet = (RecordingFilesBottomSheet) this.adapter.data;
        PopupMenu popupMenu = new PopupMenu(recordingFilesBottomSheet.requireContext(), view);
        // Item ids 1, 2 and 3 are what the menu listener receives; the order values 0 to 2 keep
        // play, share and delete in that order.
        popupMenu.getMenu().add(0, 1, 0, R.string.recording_action_play);
        popupMenu.getMenu().add(0, 2, 1, R.string.recording_action_share);
        popupMenu.getMenu().add(0, 3, 2, R.string.recording_action_delete);
        popupMenu.setOnMenuItemClickListener(new RecordingFileMenuListener(recordingFilesBottomSheet, this.file));
        ViewTranslator.registerMenu(recordingFilesBottomSheet.requireContext(), popupMenu.getMenu());
        popupMenu.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
