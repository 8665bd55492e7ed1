/*
 * Compares the installed version name with the version name the check found, and shows the update
 * message only when the installed version is not at least that one. An empty name shows nothing.
 */
package dk.galbemex.data;

import app.listeners.ServerListUtils;

import dk.galbemex.gui.BuildConfig;
import dk.galbemex.gui.ServerListActivity;

import testing.mrido1.gui.R;

/** The server list's version check (ServerListTask 4) on the UI thread: tells of a newer version. */
public final class VersionCheckResult implements Runnable {
    public final ServerListActivity activity;
    public final String versionName;

    public VersionCheckResult(ServerListActivity activity, String versionName) {
        this.activity = activity;
        this.versionName = versionName;
    }

    @Override
    public void run() {
        // versionAtLeast takes the installed name first and the offered name second.
        if (!versionName.isEmpty() && !ServerListUtils.versionAtLeast(BuildConfig.VERSION_NAME, versionName)) {
            ServerListUtils.showMessage(activity, activity.getString(R.string.update_available_title, versionName));
        }
    }
}
