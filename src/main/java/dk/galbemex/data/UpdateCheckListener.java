package dk.galbemex.data;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.RemoteFile;
import dk.galbemex.gui.ServerListActivity;

import testing.mrido1.gui.R;

/**
 * Serves as the update check callback, and as a file action listener
 * for FileTransferAdapter selected by kind:
 * 0: file click action
 * ALL OTHER: file long click action
 */
public final class UpdateCheckListener implements View.OnLongClickListener {

    /**
     * The meaning of the fields depends on use. As an update callback, UCall is an UpdateManager
     * and UCo a ServerListActivity. As a file listener, UCall is a FileTransferAdapter and UCo a
     * RemoteFile.
     */
    public final int kind;
    public final Object UCall, UCo;

    public UpdateCheckListener(Object UCall, int kind, Object UCo) {
        this.kind = kind;
        this.UCall = UCall;
        this.UCo = UCo;
    }

    public void onUpdateCheckResult(boolean hasUpdate, UpdateInfo updateInfo, String message) {
        final UpdateManager m = (UpdateManager) this.UCall;
        final Activity a = (ServerListActivity) this.UCo;
        // Nothing is shown once the activity is finishing.
        if (a.isFinishing()) return;

        // An available update takes priority. Otherwise a non-null message means failure, and only
        // a fixed string is shown, not the message.
        if (hasUpdate && updateInfo != null) {
            // New version available - show update dialog
            m.showUpdateDialog(a, updateInfo);
        } else if (message != null) {
            // Error checking for updates
            Toast.makeText(a, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
        } else {
            // No update available
            Toast.makeText(a, R.string.update_up_to_date, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The click action for kind 0 also runs from a long press.
        switch (kind) {
            case 0:
                FileTransferAdapter fba = (FileTransferAdapter) UCall;
                RemoteFile file = (RemoteFile) UCo;
                fba.onFileClick(file);
                break;
            default:
                FileTransferAdapter r = (FileTransferAdapter) UCall;
                RemoteFile tf = (RemoteFile) UCo;
                r.onFileLongClick(tf);
                break;
        }

        return true;
    }

}
