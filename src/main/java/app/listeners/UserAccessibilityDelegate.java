/*
 * Describes one user row in the channel list to accessibility services and carries out the actions
 * chosen there. When the node info is built it adds click, long-click and named custom actions,
 * whose labels and presence depend on multi-select mode, the current selection, operator status
 * and the owner's kick and ban rights. When an action is performed, the fragment's
 * handleCustomAction is tried first. Otherwise the row's user becomes activity.selectedUser and
 * the action is mapped to a matching menu action on MainActivity.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import testing.mrido1.gui.R;

/**
 * Accessibility actions for a user row in the channel list.
 */
public final class UserAccessibilityDelegate
        extends AccessibilityDelegateCompat {

    public final ChannelListFragment owner;
    public final User user;
    /**
     * Row position and parent list view, passed on to handleCustomAction.
     */
    public final int position;
    public final ViewGroup parent;

    public UserAccessibilityDelegate(ChannelListFragment owner, User user, int position, ViewGroup parent) {
        this.owner = owner; this.user = user; this.position = position; this.parent = parent;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The platform node behind the compat wrapper is used to set the clickable and
        // long-clickable flags.
        AccessibilityNodeInfo node = info.unwrap();
        
        // Default node info is filled in through super before custom actions are added.
        super.onInitializeAccessibilityNodeInfo(host, info);
        node.setClickable(true);
        
        info.addAction(AccessibilityActionCompat.ACTION_CLICK);
        node.setLongClickable(true);
        
        info.addAction(AccessibilityActionCompat.ACTION_LONG_CLICK);
        MainActivity activity = owner.activity;
        info.addAction(new AccessibilityActionCompat(R.id.action_acc_message, activity.getString(R.string.action_message)));
        // Select, multi-select and move actions are offered only while owner.multiSelectMode is set.
        if (owner.multiSelectMode) {
            // The label reads deselect when the user's id is already in the selection, and select
            // otherwise.
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_select_user, activity.selectedUsers.contains(user.nUserID) ? activity.getString(R.string.action_deselect) : activity.getString(R.string.action_select)));
            // With nothing selected the plain label is used; with three users selected the label
            // is formatted with a count of 3.
            String multiSelLabel = activity.selectedUsers.isEmpty() ? activity.getString(R.string.action_select_multi_users) : activity.getString(R.string.action_select_multi_users_count, activity.selectedUsers.size());
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_select_multi_user, multiSelLabel));
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_move_user_channel, activity.getString(R.string.action_move_user_to_channel)));
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_move_user_root, activity.getString(R.string.action_move_user_to_root)));
        }
        info.addAction(new AccessibilityActionCompat(R.id.action_acc_edit_user, activity.getString(R.string.action_edituser)));
        
        boolean isOp = activity.isOperator(user.nUserID, user.nChannelID);
        // One action either grants or revokes operator status, and its label depends on whether
        // the row's user is operator in their own channel.
        info.addAction(new AccessibilityActionCompat(R.id.action_acc_op_user, activity.getString(isOp ? R.string.action_revoke_operator : R.string.action_make_operator)));

        // Checks whether the local user, by owner.userId, is operator in the row user's channel.
        boolean isChannelOp = activity.isOperator(owner.userId, user.nChannelID);
        // Channel kick and ban are offered with server rights or with operator status in that
        // channel; the server-wide versions below need the server right.
        if (owner.canKick || isChannelOp) {
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_kick_chan, activity.getString(R.string.action_kickchan)));
        }
        
        if (owner.canKick) {
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_kick_server, activity.getString(R.string.action_kicksrv)));
        }

        if (owner.canBan || isChannelOp) {
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_ban_chan, activity.getString(R.string.action_banchan)));
        }

        if (owner.canBan) {
            info.addAction(new AccessibilityActionCompat(R.id.action_acc_ban_server, activity.getString(R.string.action_bansrv)));
        }
            
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A true result from the fragment's handler ends the call here, so the mapping below is
        // never reached.
        if (ChannelListFragment.handleCustomAction(owner, host, action, position, parent)) {
            return true;
        }
        MainActivity activity = owner.activity;
        // selectedUser is set before any menu action runs, so activity.selectedUser holds this
        // row's user when performMenuAction runs; it stays set even when the action falls through
        // to super.
        activity.selectedUser = user;

        if (action == R.id.action_acc_message) {
            return activity.performMenuAction(R.id.action_message);
        } else if (action == R.id.action_acc_select_user) {
            return activity.performMenuAction(R.id.action_select);
        } else if (action == R.id.action_acc_select_multi_user) { 
            return activity.performMenuAction(R.id.action_select_multi_users);
        } else if (action == R.id.action_acc_move_user_channel) {
            return activity.performMenuAction(R.id.action_move_user_to_channel);
        } else if (action == R.id.action_acc_move_user_root) {
            return activity.performMenuAction(R.id.action_move_user_to_root);
        } else if (action == R.id.action_acc_edit_user) {
            return activity.performMenuAction(R.id.action_edituser);
        } else if (action == R.id.action_acc_op_user) {
            // Grant and revoke both map to the same menu action.
            return activity.performMenuAction(R.id.action_makeop);
        } else if (action == R.id.action_acc_kick_chan) {
            return activity.performMenuAction(R.id.action_kickchan);
        } else if (action == R.id.action_acc_kick_server) {
            return activity.performMenuAction(R.id.action_kicksrv);
        } else if (action == R.id.action_acc_ban_chan) {
            return activity.performMenuAction(R.id.action_banchan);
        } else if (action == R.id.action_acc_ban_server) {
            return activity.performMenuAction(R.id.action_bansrv);
        }
        // Actions not listed here, such as the standard click and long click, go to the default
        // handling.
        return super.performAccessibilityAction(host, action, args);
    }
}
