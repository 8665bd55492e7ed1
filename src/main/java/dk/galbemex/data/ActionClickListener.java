/*
 * Handles a dialog button press in one of two ways chosen by kind, with owner, target and payload
 * cast to the types that kind expects. Kind 0 starts downloading an app update: it clears the
 * manager's prompt dialog, prepares a fresh cache file, shows a progress dialog and hands the work
 * to the manager's executor. Any other kind replaces the local copy of a remote channel file by
 * deleting it and asking the client to receive it again, and shows a message if either step fails.
 */
package dk.galbemex.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.ServerListUtils;

import dk.galbemex.RemoteFile;
import dk.galbemex.gui.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;

import testing.mrido1.gui.R;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 means update download, and every other value means the file
     * re-download.
     */
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object owner, Object target, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                UpdateManager manager = (UpdateManager) owner;
                Activity activity = (Activity) target;
                UpdateInfo pending = (UpdateInfo) payload;
                // Drop the reference to the update prompt dialog.
                manager.dialog = null;
                String downloadUrl = pending.apkUrl;
                // Nothing else happens when the activity is gone or finishing, because the dialog
                // below needs a live window; the prompt reference above is still cleared in that
                // case.
                if (activity != null && !activity.isFinishing()) {
                    // Prefer the external cache dir, fall back to the internal one.
                    File cacheDir = activity.getExternalCacheDir() != null
                            ? activity.getExternalCacheDir() : activity.getCacheDir();
                    File destFile = new File(cacheDir, "update.apk");
                    // Removes a leftover update.apk from an earlier attempt so the download writes
                    // a fresh file; the result of delete is not checked.
                    if (destFile.exists()) destFile.delete();
                    // Build progress bar + dialog
                    ProgressBar progressBar = new ProgressBar(activity, null,
                            android.R.attr.progressBarStyleHorizontal);
                    // Determinate bar with a range of 0 to 100, so progress values given to it are
                    // percentages.
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(60, 40, 60, 20);
                    layout.addView(progressBar);
                    AlertDialog.Builder b2 = new ConfirmDialogBuilder(activity);
                    b2.setTitle(R.string.update_downloading_title);
                    // Not cancelable, so the user cannot dismiss it while the download runs; the
                    // dialog itself is passed to the task along with the bar and the activity.
                    Dialog progressDialog = b2
                            .setView(layout)
                            .setCancelable(false)
                            .create();
                    progressDialog.show();
                    // Download on the background executor
                    ((ExecutorService)manager.executor).execute(new FeedbackSubmitTask(manager, downloadUrl, destFile, progressBar, progressDialog, activity, 1));
                }
                break;
            default:
                {
                    // Any kind other than 0 lands here: owner is the file list state, target is
                    // the local file and payload is the remote file to fetch.
                    FileListState state = (FileListState) owner;
                    File localFile = (File) target;
                    RemoteFile remoteFile = (RemoteFile) payload;
                    // The local copy must be deleted before the transfer to the same path is
                    // requested; if deletion fails, nothing is requested and the error names the
                    // local path.
                    if (localFile.delete()) {
                        // A missing client or a doRecvFile result of zero or less both count as
                        // failure, and the message shows the remote file name.
                        if ((state.ttClient == null) || (state.ttClient.doRecvFile(state.channelId, remoteFile.nFileID, localFile.getAbsolutePath()) <= 0)) {
                            MainActivity mainActivity = state.mainActivity;
                            ServerListUtils.showMessage(mainActivity, mainActivity.getString(R.string.download_failed, remoteFile.szFileName));
                        }
                    } else {
                        MainActivity mainActivity = state.mainActivity;
                        ServerListUtils.showMessage(mainActivity, mainActivity.getString(R.string.err_file_delete, localFile.getAbsolutePath()));
                    }
                }
        }
    }
}
