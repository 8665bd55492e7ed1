/*
 * Builds the screen-reader action list for one channel row and turns the chosen actions into menu
 * commands on the main activity. onInitializeAccessibilityNodeInfo reads the fragment's
 * multiSelectMode, isAdmin and userRights, along with the activity's client and selectedUsers, to
 * decide which custom actions to offer. performAccessibilityAction first lets
 * ChannelListFragment.handleCustomAction claim an action, using the stored level and parent group.
 * Otherwise it assigns this row's channel to the activity's shared selectedChannel just before
 * each channel-specific performMenuAction call.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.gui.MainActivity;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import testing.mrido1.gui.R;

/**
 * Accessibility delegate attached to each channel row in ChannelListFragment.
 * Exposes channel-specific actions for screen reader users: join,
 * move-all, move-selected, select-multi, move-all-to-root, and
 * edit, remove, and banned users.
 */
public final class ChannelAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Fragment whose activity, mode flags and rights drive both the offered actions and how they
     * are carried out.
     */
    public final ChannelListFragment owner;

    public final Channel channel;

    public final boolean parentRow;

    /**
     * level and parentGroup are not used by this class itself; they are only forwarded to
     * ChannelListFragment.handleCustomAction.
     */
    public final int level;

    public final ViewGroup parentGroup;


    public ChannelAccessibilityDelegate(ChannelListFragment channelListFragment, Channel channel, boolean parentRow, int level, ViewGroup viewGroup) {
		super();
		this.owner = channelListFragment;
		this.channel = channel;
		this.parentRow = parentRow;
		this.level = level;
		this.parentGroup = viewGroup;
    }

    /**
     * The unwrapped platform node and the compat wrapper refer to the same node: the platform node
     * gets the clickable flags and the wrapper gets the actions.
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
		AccessibilityNodeInfo nodeInfo = accessibilityNodeInfoCompat.unwrap();
		// The default info is filled in first, so the actions added below extend it rather than
		// being overwritten.
		super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
		nodeInfo.setClickable(true);
		accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
		nodeInfo.setLongClickable(true);
		accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_LONG_CLICK);
		final ChannelListFragment channelListFragment = this.owner;

		MainActivity mainActivity = channelListFragment.activity;
		// Join is offered on every row, whatever the mode or rights.
		AccessibilityActionCompat joinAction = new AccessibilityActionCompat(R.id.action_acc_join, mainActivity.getString(R.string.action_join));
		accessibilityNodeInfoCompat.addAction(joinAction);
		// The move-all, move-selected, select-multi and move-all-to-root actions only exist while
		// the fragment is in multi-select mode.
		if (channelListFragment.multiSelectMode) {
			TeamTalkBase ttClient = mainActivity.getClient();
			// Stays 0 when there is no client, which suppresses both move-all actions below
			// because they require a positive id.
			int myChannelID = 0;
			if (ttClient != null) {
				ttClient = mainActivity.getClient();
				myChannelID = ttClient.getMyChannelID();
			}
			// Offered only when the user is in a channel that is not this row's channel; for
			// example, own channel 5 and row channel 5 gives no move-all action.
			if (myChannelID > 0 && myChannelID != this.channel.nChannelID) {
				Channel channel = this.channel;
				AccessibilityActionCompat moveAllAction = new AccessibilityActionCompat(R.id.action_acc_move_all, mainActivity.getString(R.string.action_move_all_to_channel, (Object)channel.szName));
				accessibilityNodeInfoCompat.addAction(moveAllAction);
			}
			if (!mainActivity.selectedUsers.isEmpty()) {
				Channel channel;
				// The format gets the number of selected users followed by this channel's name,
				// e.g. 3 and the row's name.
				String channelScopeTxt = mainActivity.getString(R.string.action_move_selected_to_channel, mainActivity.selectedUsers.size(), (channel = this.channel).szName);
				AccessibilityActionCompat moveSelectedAction = new AccessibilityActionCompat(R.id.action_acc_move_selected, channelScopeTxt);
				accessibilityNodeInfoCompat.addAction(moveSelectedAction);
			}
			// The label switches to the counted variant once any user is selected, e.g. with 2
			// selected users the count 2 is shown.
			String screenReaderTxt = mainActivity.selectedUsers.isEmpty() ? 
			mainActivity.getString(R.string.action_select_multi_users) :
			mainActivity.getString(R.string.action_select_multi_users_count, mainActivity.selectedUsers.size());
			AccessibilityActionCompat accessibilityActionCompat = new AccessibilityActionCompat(R.id.action_acc_select_multi, screenReaderTxt);
			accessibilityNodeInfoCompat.addAction(accessibilityActionCompat);
			// Stays 0 with no client, so in that case any positive own channel id passes the root
			// check below.
			int myRootId = 0;
			if (mainActivity.getClient() != null) 
				myRootId = mainActivity.getClient().getRootChannelID();
			// Depends only on the user's own channel, not on this row, so every row offers it
			// while the user sits outside the root.
			if (myChannelID > 0 && myChannelID != myRootId) {
				AccessibilityActionCompat moveRootAction = new AccessibilityActionCompat(R.id.action_acc_move_all_root, mainActivity.getString(R.string.action_move_all_to_root));
				accessibilityNodeInfoCompat.addAction(moveRootAction);
			}
		}
		// Edit, remove and banned-users actions are added only for rows other than the parent row.
		if (!this.parentRow) {
			AccessibilityActionCompat channelAction = new AccessibilityActionCompat(R.id.action_acc_edit_channel,  mainActivity.getString(R.string.action_edit));
			accessibilityNodeInfoCompat.addAction(channelAction);
			// A channel whose parent id is 0 gets edit but no remove action.
			if (this.channel.nParentID != 0) {
				channelAction = new AccessibilityActionCompat(R.id.action_acc_remove_channel, mainActivity.getString(R.string.button_remove));
				accessibilityNodeInfoCompat.addAction(channelAction);
			}
			// Admins skip the per-channel check; otherwise hasBanRight decides from the fragment's
			// userRights and this channel's id.
			boolean hasBanRights = channelListFragment.isAdmin || mainActivity.hasBanRight(channelListFragment.userRights, this.channel.nChannelID);
			if (hasBanRights) {
				AccessibilityActionCompat bannedUsersAction = new AccessibilityActionCompat(R.id.action_acc_channel_banned_users,  mainActivity.getString(R.string.action_channel_banned_users));
				accessibilityNodeInfoCompat.addAction(bannedUsersAction);
			}
		}
	}

	/**
	 * Returns true when the action was handled, either by the fragment or by one of the menu calls
	 * below, whose result is passed back.
	 */
	@Override
	public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
		int curr_level = this.level;
		ViewGroup view_group = this.parentGroup;
		ChannelListFragment channelListFragment = this.owner;

		// The fragment's handler sees every action id first; if it returns true, none of the
		// checks below run.
		if (ChannelListFragment.handleCustomAction(channelListFragment, view, action, curr_level, view_group)) {
			return true;
		}
		if (action == R.id.action_acc_join) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_join);
		}
		if (action == R.id.action_acc_move_all) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_move_all);
		}
		if (action == R.id.action_acc_move_selected) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_move);
		}
		// Select-multi and move-all-to-root do not concern this row, so selectedChannel is left
		// untouched for them.
		if (action == R.id.action_acc_select_multi) {
			return channelListFragment.activity.performMenuAction(R.id.action_select_multi_users);
		}
		if (action == R.id.action_acc_move_all_root) {
			return channelListFragment.activity.performMenuAction(R.id.action_move_all_root);
		}
		if (action == R.id.action_acc_edit_channel) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_edit);
		}
		if (action == R.id.action_acc_remove_channel) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_remove);
		}
		if (action == R.id.action_acc_channel_banned_users) {
			MainActivity mainActivity = channelListFragment.activity;
			mainActivity.selectedChannel = this.channel;
			return mainActivity.performMenuAction(R.id.action_channel_banned_users);
		}
		// Ids not matched above, including the standard click actions, go to the default handling.
		return super.performAccessibilityAction(view, action, bundle);
	}
}
