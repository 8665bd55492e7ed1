/*
 * Carries out a kick or ban on one user through the online users bottom sheet, which owner.host
 * must be. The mode decides the channel argument: mode 0 bans and kicks with channel 0, mode 1
 * kicks with channel 0, mode 2 kicks with the user's channel, and any other mode bans and kicks
 * with the user's channel. The user's IDs are read when run, from the User object given at
 * construction.
 */
package app.listeners;

import dk.galbemex.User;
import dk.galbemex.gui.OnlineUsersBottomSheet;

import app.ui.UserListAdapter;

/**
 * Runnable that executes a moderator action for the selected user.
 */
public final class KickBanRunnable implements Runnable {
    public final int mode;
    public final UserListAdapter owner;
    public final User user;

    public KickBanRunnable(UserListAdapter owner, User user, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((OnlineUsersBottomSheet) owner.host).banAndKickUser(0, user);
                break;
            case 1:
                ((OnlineUsersBottomSheet) owner.host).getTeamTalk().doKickUser(user.nUserID, 0);
                break;
            case 2:
                ((OnlineUsersBottomSheet) owner.host).getTeamTalk().doKickUser(user.nUserID, user.nChannelID);
                break;
            default:
                ((OnlineUsersBottomSheet) owner.host).banAndKickUser(user.nChannelID, user);
                break;
        }
    }
}
