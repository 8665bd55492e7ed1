/*
 * Runs one moderation action against a user from the online users sheet, chosen by the action
 * code.
 */
package app.listeners;

import dk.galbemex.User;
import dk.galbemex.gui.OnlineUsersBottomSheet;

public final class UserActionRunnable implements Runnable {

    public final int action;
    public final OnlineUsersBottomSheet sheet;
    public final User user;

    public UserActionRunnable(OnlineUsersBottomSheet sheet, User user, int action) {
        this.action = action;
        this.sheet = sheet;
        this.user = user;
    }

    @Override
    public void run() {
        int i = action;
        if (i == 0) {
            // Codes 0 and 2 use the user's own channel ID. Code 1 and codes above 2 pass 0 as the
            // channel ID instead, to banAndKickUser and doKickUser respectively.
            sheet.banAndKickUser(user.nChannelID, user);
        } else if (i == 1) {
            sheet.banAndKickUser(0, user);
        } else if (i != 2) {
            sheet.getTeamTalk().doKickUser(user.nUserID, 0);
        } else {
            sheet.getTeamTalk().doKickUser(user.nUserID, user.nChannelID);
        }
    }
}
