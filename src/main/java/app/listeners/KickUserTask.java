package app.listeners;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;

/**
 * Mode 0 bans in the user's channel and 1 bans with channel 0. Mode 2 kicks from the user's
 * channel and any other mode kicks with channel 0.
 */
public final class KickUserTask implements Runnable {
    public final OnlineUsersBottomSheet activity;
    public final int mode;
    public final User user;

    public KickUserTask(OnlineUsersBottomSheet onlineUsersActivity, User user, int mode) {
        this.mode = mode;
        this.activity = onlineUsersActivity;
        this.user = user;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        User user = this.user;
        OnlineUsersBottomSheet onlineUsersActivity = this.activity;
        switch (mode) {
            case 0: {
                onlineUsersActivity.banAndKickUser(user.nChannelID, user);
                return;
            }
            case 1: {
                onlineUsersActivity.banAndKickUser(0, user);
                return;
            }
            case 2: {
                onlineUsersActivity.getTeamTalk().doKickUser(user.nUserID, user.nChannelID);
                return;
            }
            default: {
                onlineUsersActivity.getTeamTalk().doKickUser(user.nUserID, 0);
                return;
            }
        }
    }
}
