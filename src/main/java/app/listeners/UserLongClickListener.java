/*
 * On a long press, looks up the pressed row's user and fills a fresh UserAccount with the own
 * account when a client is present. It then inflates the online-user menu, titles the operator
 * item for the user's current role, and shows the menu as a popup anchored at the row.
 */
package app.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.gui.OnlineUsersBottomSheet;

import testing.mrido1.gui.R;

/**
 * A long press on a user of OnlineUsersBottomSheet: the user's actions in a popup menu, which
 * UserMenuItemListener runs with the given kind and the own account's rights.
 */
public final class UserLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final OnlineUsersBottomSheet sheet;

    public UserLongClickListener(int kind, OnlineUsersBottomSheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        User user = sheet.users.get(position);
        UserAccount account = new UserAccount();
        TeamTalkBase client = sheet.getTeamTalk();
        // Without a client, the account stays as newly constructed, and that is what the menu
        // listener receives.
        if (client != null) {
            client.getMyUserAccount(account);
        }
        PopupMenu popup = new PopupMenu(sheet.requireContext(), view);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.online_user_item, menu);
        // The title reads revoke when the user is already an operator of their own channel, and
        // make operator otherwise.
        menu.findItem(R.id.action_makeop).setTitle(sheet.getText(sheet.isChannelOperator(user.nUserID, user.nChannelID)
                ? R.string.action_revoke_operator : R.string.action_make_operator));
        popup.setOnMenuItemClickListener(new UserMenuItemListener(sheet, user,
                new ConfirmDialogBuilder(sheet.requireContext()), account, kind));
        ViewTranslator.registerMenu(sheet.requireContext(), menu);
        popup.show();
        // Returning true consumes the press, so no item tap follows the long press.
        return true;
    }
}
