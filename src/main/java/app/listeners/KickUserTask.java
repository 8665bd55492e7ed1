/*
 * Deferred moderation action on one user, picked by mode: 0 bans in the user's channel, 1 bans
 * with channel 0, 2 kicks from the user's channel, and any other value kicks with channel 0.
 */
package app.listeners;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;

public final class KickUserTask implements Runnable {
    public final OnlineUsersBottomSheet activity;
    public final int mode;
    public final User user;

    public KickUserTask(OnlineUsersBottomSheet onlineUsersSheet, User user, int mode) {
        this.mode = mode;
        this.activity = onlineUsersSheet;
        this.user = user;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        User user = this.user;
        OnlineUsersBottomSheet onlineUsersSheet = this.activity;
        // The user's fields are read when run executes, not when the task is built, so a change to
        // nChannelID in between is used.
        switch (mode) {
            case 0: {
                onlineUsersSheet.banAndKickUser(user.nChannelID, user);
                return;
            }
            case 1: {
                onlineUsersSheet.banAndKickUser(0, user);
                return;
            }
            case 2: {
                onlineUsersSheet.getTeamTalk().doKickUser(user.nUserID, user.nChannelID);
                return;
            }
            default: {
                onlineUsersSheet.getTeamTalk().doKickUser(user.nUserID, 0);
                return;
            }
        }
    }
}
