/*
 * Runs an accessibility action on a row of the online users list, dispatching on the mode fixed at
 * construction. The actions open user properties, start a private message, move or select the
 * user, or open a kick, ban or operator dialog. Kick and ban modes act only indirectly: they pass
 * showConfirmDialog a KickBanRunnable, whose own mode sets the channel scope of the action.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import android.widget.Toast;

import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.OnlineUsersBottomSheet;
import dk.galbemex.gui.TextMessageActivity;

import testing.mrido1.gui.R;

import app.ui.UserListAdapter;

/**
 * Actions on an online user row in the bottom sheet.
 */
public final class OnlineUserLongClickListener implements AccessibilityViewCommand {
    /**
     * Modes: 0 properties, 1 text message, 2 move to my channel, 3 toggle selection, 4 and 5 kick
     * confirmations, 6 and default ban confirmations, 8 the operator toggle. In every mode
     * owner.host must be an OnlineUsersBottomSheet.
     */
    public final int mode;
    /**
     * Supplies the bottom sheet through its host field. The cast happens on every perform call,
     * not at construction, so a wrong host type fails only when an action runs.
     */
    public final UserListAdapter owner;
    public final User user;

    public OnlineUserLongClickListener(UserListAdapter owner, User user, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.user = user;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        switch (mode) {
            case 0:
                ((OnlineUsersBottomSheet) owner.host).showUserProperties(user);
                break;
            case 1:
                OnlineUsersBottomSheet a = (OnlineUsersBottomSheet) owner.host;
                Intent intent = new Intent(a.requireContext(), TextMessageActivity.class);
                ClientPrefs.putProfileId(intent, a.profileId);
                // The intent carries the sheet's profile id and the target user's ID as the userid
                // extra.
                intent.putExtra("userid", user.nUserID);
                a.requireContext().startActivity(intent);
                break;
            case 2:
                ((OnlineUsersBottomSheet) owner.host).moveToMyChannel(user);
                break;
            case 3:
                OnlineUsersBottomSheet a1 = (OnlineUsersBottomSheet) owner.host;
                boolean selected = a1.toggleUserSelection(user.nUserID);
                // The adapter may be null. The selection still changes and the toast still shows;
                // only the list refresh is skipped.
                if (a1.adapter != null) {
                    a1.adapter.notifyDataSetChanged();
                }
                // The toast reflects the state returned by the toggle: the selected text when
                // true, the deselect text when false.
                Toast.makeText(a1.requireContext(), (selected ? a1.getString(R.string.user_state_selected) : a1.getString(R.string.action_deselect)).trim(), Toast.LENGTH_SHORT).show();
                break;
            // Mode 4 uses runnable mode 2, which kicks from the user's channel. Mode 5 uses
            // runnable mode 1, which kicks with channel 0.
            case 4:
                ((OnlineUsersBottomSheet) owner.host).showConfirmDialog(new ConfirmDialogBuilder(((OnlineUsersBottomSheet) owner.host).requireContext()), R.string.kick_confirmation, user, new KickBanRunnable(owner, user, 2));
                break;
            case 5:
                ((OnlineUsersBottomSheet) owner.host).showConfirmDialog(new ConfirmDialogBuilder(((OnlineUsersBottomSheet) owner.host).requireContext()), R.string.kick_confirmation, user, new KickBanRunnable(owner, user, 1));
                break;
            // Mode 6 uses runnable mode 3, which bans with the user's channel. The default branch
            // uses runnable mode 0, which bans with channel 0.
            case 6:
                ((OnlineUsersBottomSheet) owner.host).showConfirmDialog(new ConfirmDialogBuilder(((OnlineUsersBottomSheet) owner.host).requireContext()), R.string.ban_confirmation, user, new KickBanRunnable(owner, user, 3));
                break;
            case 8:
                // The operator toggle, with the own account's rights.
                UserAccount account = new UserAccount();
                ((OnlineUsersBottomSheet) owner.host).getTeamTalk().getMyUserAccount(account);
                ((OnlineUsersBottomSheet) owner.host).showOperatorDialog(user, account);
                break;
            // Mode 7 has no branch, so it lands here along with every other unlisted value.
            default:
                ((OnlineUsersBottomSheet) owner.host).showConfirmDialog(new ConfirmDialogBuilder(((OnlineUsersBottomSheet) owner.host).requireContext()), R.string.ban_confirmation, user, new KickBanRunnable(owner, user, 0));
                break;
        }
        // Returns true for every mode, unknown ones included, so the framework treats each action
        // as handled.
        return true;
    }
}
