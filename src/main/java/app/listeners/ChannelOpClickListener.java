/*
 * Dialog button handler that, when pressed, takes the current text of reasonField and passes it
 * with the user's id and channel id to doChannelOpEx on a client taken from target. Every field is
 * fixed at construction, so one listener always acts on the same user.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;

/**
 * Sends a channel operator change for user. Kind 0 goes through MainActivity and any other
 * kind through OnlineUsersBottomSheet.
 */
public final class ChannelOpClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final User user;
    public final EditText reasonField;
    public final boolean ban;

    public ChannelOpClickListener(Object obj, User user, EditText editText, boolean ban, int i) {
        this.kind = i;
        this.target = obj;
        this.user = user;
        this.reasonField = editText;
        this.ban = ban;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MainActivity onlineUsersActivity = (MainActivity) this.target;
                User user = this.user;
                // The reason is read at click time, not when the listener is built. The flag sent
                // is the inverse of ban, so a listener built with ban=true passes false.
                onlineUsersActivity.getClient().doChannelOpEx(user.nUserID, user.nChannelID, this.reasonField.getText().toString(), !this.ban);
                return;
            default:
                OnlineUsersBottomSheet onlineUsersBottomSheet = (OnlineUsersBottomSheet) this.target;
                User user2 = this.user;
                onlineUsersBottomSheet.getTeamTalk().doChannelOpEx(user2.nUserID, user2.nChannelID, this.reasonField.getText().toString(), !this.ban);
                return;
        }
    }
}
