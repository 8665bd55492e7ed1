package app.listeners;

import dk.galbemex.gui.ServerListActivity;

/**
 * Runs on the UI thread with a join code the directory made (EventTask 19); kind 1 shows it to copy.
 */
public final class JoinCodeTask implements Runnable {
    public final ServerListActivity activity;
    public final String joincode;
    public final int kind;

    public JoinCodeTask(ServerListActivity activity, String joincode, int kind) {
        this.activity = activity;
        this.joincode = joincode;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.showJoinCode(joincode);
        }
    }
}
