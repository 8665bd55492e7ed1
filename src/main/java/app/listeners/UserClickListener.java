package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import dk.galbemex.gui.BannedUsersActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;

/**
 * A tap on a list row. Kind 0: a ban of BannedUsersActivity, asks to lift it. Any other kind: a
 * user of OnlineUsersBottomSheet, opens the user's properties.
 */
public final class UserClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public UserClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                BannedUsersActivity activity = (BannedUsersActivity) owner;
                activity.confirmUnban(activity.bannedUsers.get(position));
                return;
            }
            default: {
                OnlineUsersBottomSheet sheet = (OnlineUsersBottomSheet) owner;
                sheet.showUserProperties(sheet.users.get(position));
            }
        }
    }
}
