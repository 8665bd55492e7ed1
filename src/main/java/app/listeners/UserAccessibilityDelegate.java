package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import o0.b_2;
import p0.d_2;
import p0.f_2;

import testing.mrido1.gui.R;

/**
 * Accessibility actions for a user row in the channel list.
 */
public final class UserAccessibilityDelegate
        extends b_2 {

    public final ChannelListFragment owner;
    public final User user;
    public final int position;
    public final ViewGroup parent;

    public UserAccessibilityDelegate(ChannelListFragment owner, User user, int position, ViewGroup parent) {
        this.owner = owner; this.user = user; this.position = position; this.parent = parent;
    }

    @Override
    public final void d(View host, f_2 info) {
        AccessibilityNodeInfo node = info.a;
        
        // Default node info is filled in through this.a before custom actions are added.
        this.a.onInitializeAccessibilityNodeInfo(host, node);
        node.setClickable(true);
        
        info.b(d_2.e);
        node.setLongClickable(true);
        
        info.b(d_2.f);
        MainActivity activity = owner.activity;
        info.b(new d_2(R.id.action_acc_message, activity.getString(R.string.action_message)));
        // Select, multi-select and move actions are offered only while owner.multiSelect is set.
        if (owner.multiSelect) {
            // The label flips to deselect when this user's ID is already in selectedUsers.
            info.b(new d_2(R.id.action_acc_select_user, activity.selectedUsers.contains(user.nUserID) ? activity.getString(R.string.action_deselect) : activity.getString(R.string.action_select)));
            // An empty selection uses the plain label; otherwise the count form, so three selected
            // users give the label with 3.
            String multiSelLabel = activity.selectedUsers.isEmpty() ? activity.getString(R.string.action_select_multi_users) : activity.getString(R.string.action_select_multi_users_count, activity.selectedUsers.size());
            info.b(new d_2(R.id.action_acc_select_multi_user, multiSelLabel));
            info.b(new d_2(R.id.action_acc_move_user_channel, activity.getString(R.string.action_move_user_to_channel)));
            info.b(new d_2(R.id.action_acc_move_user_root, activity.getString(R.string.action_move_user_to_root)));
        }
        info.b(new d_2(R.id.action_acc_edit_user, activity.getString(R.string.action_edituser)));
        
        boolean isOp = activity.isOperator(user.nUserID, user.nChannelID);
        // One action ID covers both granting and revoking; only the label depends on whether the
        // user is operator in its own channel.
        info.b(new d_2(R.id.action_acc_op_user, activity.getString(isOp ? R.string.action_revoke_operator : R.string.action_make_operator)));

        // Checks the viewing user, owner.userId, in the row user's channel, not the row user.
        boolean isChannelOp = activity.isOperator(owner.userId, user.nChannelID);
        // Channel kick and ban are also open to channel operators; the server-wide ones need
        // canKick or canBan.
        if (owner.canKick || isChannelOp) {
            info.b(new d_2(R.id.action_acc_kick_chan, activity.getString(R.string.action_kickchan)));
        }
        
        if (owner.canKick) {
            info.b(new d_2(R.id.action_acc_kick_server, activity.getString(R.string.action_kicksrv)));
        }

        if (owner.canBan || isChannelOp) {
            info.b(new d_2(R.id.action_acc_ban_chan, activity.getString(R.string.action_banchan)));
        }

        if (owner.canBan) {
            info.b(new d_2(R.id.action_acc_ban_server, activity.getString(R.string.action_bansrv)));
        }
            
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        // performCustomAction gets the first chance; if it handles the action, selectedUser is
        // left unchanged.
        if (ChannelListFragment.performCustomAction(owner, host, action, position, parent)) {
            return true;
        }
        MainActivity activity = owner.activity;
        // Set before any performMenuAction call so the menu action runs with this row's user
        // selected.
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
        // Action IDs not matched above go to the superclass.
        return super.g(host, action, args);
    }
}
