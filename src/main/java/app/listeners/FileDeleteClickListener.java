package app.listeners;

import android.content.DialogInterface;

import dk.galbemex.gui.ServerListActivity;

import java.io.File;
import java.util.Vector;

import testing.mrido1.gui.R;

/**
 * A single implementation of {@link DialogInterface.OnClickListener} for the
 * delete-file confirmation in {@link ServerListActivity}.
 *
 * <p>On a click the captured {@link File} is deleted; on success the activity's
 * {@code onFileDeleted(files, name, position)} is called, otherwise the delete-error
 * message is shown.
 */
public final class FileDeleteClickListener implements DialogInterface.OnClickListener {

    // The reference vector, the file name, its position, and the file to delete.
    public final Vector files;
    public final String name;
    public final int position;
    public final File file;
    // The activity that is told about the deletion.
    public final ServerListActivity activity;

    /**
     * Constructs the listener.
     *
     * @param activity The activity that hosts {@code onFileDeleted}.
     * @param file     The file to delete on the confirmation.
     * @param files    The reference vector passed back to {@code onFileDeleted}.
     * @param name     The file name to report.
     * @param position The list position passed back to {@code onFileDeleted}.
     */
    public FileDeleteClickListener(final ServerListActivity activity, final File file,
            final Vector files, final String name, final int position) {
        this.activity = activity;
        this.file = file;
        this.files = files;
        this.name = name;
        this.position = position;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The clicked button is ignored, so any button given this listener deletes the file.
        // File.delete returns false instead of throwing, so a missing or undeletable file ends in
        // the error message.
        if (this.file.delete()) {
            // onFileDeleted runs only once the file is gone.
            this.activity.onFileDeleted(this.files, this.name, this.position);
        }
        else {
            ServerListUtils.showMessage(this.activity, this.activity.getString(R.string.err_file_delete, this.name));
        }
    }
}
