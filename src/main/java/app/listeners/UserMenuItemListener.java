/*
 * Handles the per-user popup menu of the online users sheet. Ban and kick items open a
 * confirmation dialog carrying a deferred task. The other items act at once: they edit the user,
 * offer operator rights, open a text message screen, move the user, or toggle selection. Mode only
 * chooses the task type, KickUserTask in mode 0 and UserActionRunnable otherwise, and whether the
 * message screen is started through the fragment or its context. Unmatched item ids return false.
 */
package app.listeners;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;
import dk.galbemex.gui.TextMessageActivity;

import testing.mrido1.gui.R;

/**
 * Every mode casts the owner to OnlineUsersBottomSheet, so a mismatch throws. Both branches offer
 * the same items, so keep them in step when adding one.
 */
public final class UserMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Builder handed to showConfirmDialog for every ban and kick confirmation; no other item uses
     * it.
     */
    public final AlertDialog.Builder channelState;
    public final int mode;
    public final Object owner;
    /**
     * Used only by the make-operator item, which passes it to showOperatorDialog.
     */
    public final UserAccount account;
    public final User user;

    public UserMenuItemListener(Object obj, User user, AlertDialog.Builder channelState, UserAccount userAccount, int mode) {
        this.mode = mode;
        this.owner = obj;
        this.user = user;
        this.channelState = channelState;
        this.account = userAccount;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int mode = this.mode;
        // Only mode 0 uses this variable; the default branch names the same resource directly, so
        // both show the same text.
        int deselectRes = R.string.action_deselect;
        // Starts false, so any item id no case matches returns false.
        boolean handled = false;
        UserAccount userAccount = this.account;
        AlertDialog.Builder dialogBuilder = this.channelState;
        User user = this.user;
        Object obj = this.owner;
        switch (mode) {
            case 0:
                OnlineUsersBottomSheet onlineUsersSheet = (OnlineUsersBottomSheet) obj;
                switch (menuItem.getItemId()) {
                    // The task is only built here and handed to showConfirmDialog, so nothing is
                    // banned within this method.
                    case R.id.action_banchan:
                        onlineUsersSheet.showConfirmDialog(dialogBuilder, R.string.ban_confirmation, user, new KickUserTask(onlineUsersSheet, user, 0));
                        handled = true;
                        break;
                    // Mode 1 bans with channel 0 instead of the user's own channel.
                    case R.id.action_bansrv:
                        onlineUsersSheet.showConfirmDialog(dialogBuilder, R.string.ban_confirmation, user, new KickUserTask(onlineUsersSheet, user, 1));
                        handled = true;
                        break;
                    case R.id.action_edituser:
                        onlineUsersSheet.showUserProperties(user);
                        handled = true;
                        break;
                    // Modes 2 and 3 kick instead of ban, using the user's channel and channel 0
                    // respectively.
                    case R.id.action_kickchan:
                        onlineUsersSheet.showConfirmDialog(dialogBuilder, R.string.kick_confirmation, user, new KickUserTask(onlineUsersSheet, user, 2));
                        handled = true;
                        break;
                    case R.id.action_kicksrv:
                        onlineUsersSheet.showConfirmDialog(dialogBuilder, R.string.kick_confirmation, user, new KickUserTask(onlineUsersSheet, user, 3));
                        handled = true;
                        break;
                    case R.id.action_makeop:
                        onlineUsersSheet.showOperatorDialog(user, userAccount);
                        handled = true;
                        break;
                    case R.id.action_message:
                        // The message screen receives the sheet's profile id through ClientPrefs
                        // and the target user's id under the key userid.
                        Intent intent2 = new Intent(onlineUsersSheet.requireContext(), TextMessageActivity.class);
                        ClientPrefs.putProfileId(intent2, onlineUsersSheet.profileId);
                        intent2.putExtra("userid", user.nUserID);
                        // Started through the fragment here; the default branch starts the same
                        // intent through requireContext().
                        onlineUsersSheet.startActivity(intent2);
                        handled = true;
                        break;
                    case R.id.action_move_user_to_my_channel:
                        onlineUsersSheet.moveToMyChannel(user);
                        handled = true;
                        break;
                    case R.id.action_select:
                        // The returned boolean picks the toast: true shows the selected text and
                        // false the deselect text, each trimmed of surrounding whitespace.
                        boolean selected = onlineUsersSheet.toggleUserSelection(user.nUserID);
                        BaseAdapter baseAdapter = onlineUsersSheet.adapter;
                        // With a null adapter the list is not redrawn, but the selection has
                        // already changed and the toast still shows.
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(onlineUsersSheet.requireContext(), onlineUsersSheet.getString(selected ? R.string.user_state_selected : deselectRes).trim(), 0).show();
                        handled = true;
                        break;
                }
                // Mode 0 returns here, while the default branch falls out of its switch to the
                // shared return below.
                return handled;
            default:
                // Same cast as mode 0, so an owner of another type throws ClassCastException
                // before any item is handled.
                OnlineUsersBottomSheet onlineUsersBottomSheet = (OnlineUsersBottomSheet) obj;
                switch (menuItem.getItemId()) {
                    case R.id.action_banchan:
                        // Passes the same mode numbers, 0 to 3, to UserActionRunnable as the
                        // other branch passes to KickUserTask.
                        onlineUsersBottomSheet.showConfirmDialog(dialogBuilder, R.string.ban_confirmation, user, new UserActionRunnable(onlineUsersBottomSheet, user, 0));
                        handled = true;
                        break;
                    case R.id.action_bansrv:
                        onlineUsersBottomSheet.showConfirmDialog(dialogBuilder, R.string.ban_confirmation, user, new UserActionRunnable(onlineUsersBottomSheet, user, 1));
                        handled = true;
                        break;
                    case R.id.action_edituser:
                        onlineUsersBottomSheet.showUserProperties(user);
                        handled = true;
                        break;
                    case R.id.action_kickchan:
                        onlineUsersBottomSheet.showConfirmDialog(dialogBuilder, R.string.kick_confirmation, user, new UserActionRunnable(onlineUsersBottomSheet, user, 2));
                        handled = true;
                        break;
                    case R.id.action_kicksrv:
                        onlineUsersBottomSheet.showConfirmDialog(dialogBuilder, R.string.kick_confirmation, user, new UserActionRunnable(onlineUsersBottomSheet, user, 3));
                        handled = true;
                        break;
                    case R.id.action_makeop:
                        onlineUsersBottomSheet.showOperatorDialog(user, userAccount);
                        handled = true;
                        break;
                    case R.id.action_message:
                        Intent intent3 = new Intent(onlineUsersBottomSheet.requireContext(), TextMessageActivity.class);
                        ClientPrefs.putProfileId(intent3, onlineUsersBottomSheet.profileId);
                        intent3.putExtra("userid", user.nUserID);
                        onlineUsersBottomSheet.requireContext().startActivity(intent3);
                        handled = true;
                        break;
                    case R.id.action_move_user_to_my_channel:
                        onlineUsersBottomSheet.moveToMyChannel(user);
                        handled = true;
                        break;
                    case R.id.action_select:
                        boolean sheetSelected = onlineUsersBottomSheet.toggleUserSelection(user.nUserID);
                        BaseAdapter baseAdapter2 = onlineUsersBottomSheet.adapter;
                        if (baseAdapter2 != null) {
                            baseAdapter2.notifyDataSetChanged();
                        }
                        Toast.makeText(onlineUsersBottomSheet.requireContext(), onlineUsersBottomSheet.getString(sheetSelected ? R.string.user_state_selected : R.string.action_deselect).trim(), 0).show();
                        handled = true;
                        break;
                }
        }
        return handled;
    }
}
