/*
 * Handles a dialog button press in one of two ways chosen by kind. Kind 0 clears the update prompt
 * and snoozes further prompts. Any other kind asks the client to delete a remote file from the
 * channel and shows an error if that fails.
 */
package dk.galbemex.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import dk.galbemex.RemoteFile;
import dk.galbemex.gui.MainActivity;

import app.listeners.ServerListUtils;

import testing.mrido1.gui.R;

public final class FileDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object item;

    public FileDialogClickListener(Object owner, int kind, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                    UpdateManager manager = (UpdateManager) owner;
                    Activity activity = (Activity) item;
                    manager.dialog = null;
                    // Stores an absolute epoch time 7200000 ms (two hours) ahead under
                    // snooze_until in the private tt_update_prefs file; apply writes it
                    // asynchronously.
                    activity.getSharedPreferences("tt_update_prefs", Context.MODE_PRIVATE)
                      .edit()
                      .putLong("snooze_until", System.currentTimeMillis() + 7200000L)
                      .apply();
                    return;
            default:
                    FileListState state = (FileListState) owner;
                    RemoteFile file = (RemoteFile) item;
                    // A missing client or a doDeleteFile result of zero or less counts as failure,
                    // and the message names the remote file.
                    if ((state.ttClient == null) || (state.ttClient.doDeleteFile(state.channelId, file.nFileID) <= 0)) {
                        MainActivity mainActivity = state.mainActivity;
                        ServerListUtils.showMessage(mainActivity, mainActivity.getString(R.string.err_file_delete, file.szFileName));
                    }
        }
    }
}
