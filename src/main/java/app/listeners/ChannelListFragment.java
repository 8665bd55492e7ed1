/*
 * Builds and serves the rows of the channel browser. notifyDataSetChanged rebuilds rows from the
 * service each time: the browsed channel's parent when the service has it, then its sub-channels
 * sorted with ItemComparator kind 2, then its users sorted with kind 6. It also refreshes the
 * client's user id, rights and kick and ban flags. getView draws each row by its view type; the
 * back row is the object held in parentChannel. A click on a channel browses into it by setting
 * activity.activeChannel and rebuilding. Opening a menu records activity.selectedChannel or
 * selectedUser first, so performMenuAction knows its target. Row delegates send screen-reader
 * clicks back through handleCustomAction.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserRight;
import dk.galbemex.UserType;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ItemComparator;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.databinding.ItemChannelBackBinding;
import dk.galbemex.gui.databinding.ItemChannelBinding;

import java.util.ArrayList;
import java.util.List;

import app.accessibility.AccessibilityHelper;
import testing.mrido1.gui.R;

/**
 * The channels tab's list: a row that goes up to the browsed channel's parent, the browsed
 * channel's sub-channels and the users in it. A click opens a channel, or selects a user in
 * multi-select mode; a long click shows the row's actions, which MainActivity.performMenuAction
 * runs. Each row carries its screen-reader actions.
 */
public final class ChannelListFragment extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public boolean multiSelectMode;
    public boolean isAdmin;
    public int userRights;
    public int userId;
    public boolean canKick;
    public boolean canBan;
    /** Whether users who are talking sort first (UserNameComparator). */
    public boolean voiceFirst;
    /** The browsed channel's parent, the first row; null at the root. */
    public Channel parentChannel;
    /**
     * Holds only Channel and User objects, in display order; getItemId, getItemViewType and
     * getView pick the row's kind with instanceof, and anything else is cast to User.
     */
    public final ArrayList<Object> rows = new ArrayList<>();

    public ChannelListFragment(MainActivity activity) {
        this.activity = activity;
    }

    /** Rebuilds the rows from the service's channels and users, then redraws. */
    @Override
    public void notifyDataSetChanged() {
        rows.clear();
        // Reset first, so with no service or no browsed channel the list ends up empty and no
        // earlier parent is taken for the back row.
        parentChannel = null;
        TeamTalkService service = activity.getService();
        Channel browsed = activity.activeChannel;
        if (service != null && browsed != null) {
            userId = service.ttclient.getMyUserID();
            userRights = service.myUserRights;
            isAdmin = service.myUserType == UserType.USERTYPE_ADMIN;
            // An admin may kick and ban whatever the rights bits say; anyone else needs the
            // matching bit set in userRights.
            canKick = isAdmin || (userRights & UserRight.USERRIGHT_KICK_USERS) != 0;
            canBan = isAdmin || (userRights & UserRight.USERRIGHT_BAN_USERS) != 0;
            // Looked up by the browsed channel's parent id; the back row is added only when the
            // map holds that channel.
            parentChannel = service.channels.get(browsed.nParentID);
            if (parentChannel != null) {
                rows.add(parentChannel);
            }
            ArrayList<Channel> subChannels = new ArrayList<>();
            for (Channel channel : service.channels.values()) {
                // The second test keeps the browsed channel out of its own sub-channels, should
                // its parent id equal its own id.
                if (channel.nParentID == browsed.nChannelID && channel.nChannelID != browsed.nChannelID) {
                    subChannels.add(channel);
                }
            }
            subChannels.sort(new ItemComparator(2));
            rows.addAll(subChannels);
            List<User> users = ServerListUtils.usersInChannel(browsed.nChannelID, service.users);
            users.sort(new ItemComparator(6));
            rows.addAll(users);
        }
        // Called after rows is rebuilt, so the list reads the new count and items.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = rows.get(position);
        // onItemClick passes this id to toggleUserSelection, so a user row's id must be its
        // nUserID.
        return item instanceof Channel ? ((Channel) item).nChannelID : ((User) item).nUserID;
    }

    @Override
    public int getViewTypeCount() {
        // Types are 0 for the back row, 1 for a channel and 2 for a user; the list reuses a
        // convertView only for a row of the same type, which the bind calls in getView depend on.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = rows.get(position);
        // Compared by reference, so only the object added as parentChannel becomes the back row.
        if (item == parentChannel) {
            return 0;
        }
        return item instanceof Channel ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        Object item = rows.get(position);
        TeamTalkService service = activity.getService();
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            // Counted again from service.users on each bind; 0 when there is no service.
            int population = service != null ? ServerListUtils.usersInChannel(channel.nChannelID, service.users).size() : 0;
            CharSequence populationText = ViewTranslator.getTranslatedText(activity, R.string.channel_population, population);
            // A channel whose parent id is 0 is shown by the name "/".
            String name = channel.nParentID == 0 ? "/" : channel.szName;
            // The yellow icon marks the channel the client is in now; every other channel gets the
            // blue one.
            boolean mine = service != null && channel.nChannelID == service.ttclient.getMyChannelID();
            View row;
            if (item == parentChannel) {
                // A reused convertView is always a back row here, because the back row has its own
                // view type.
                ItemChannelBackBinding back = convertView != null ? ItemChannelBackBinding.bind(convertView)
                        : ItemChannelBackBinding.inflate(inflater, parent, false);
                back.parentname.setText(ViewTranslator.getTranslatedText(activity, R.string.channel_parent_row, name));
                back.chantopic.setText(channel.szTopic);
                back.population.setText(populationText);
                back.channelicon.setImageResource(mine ? R.drawable.teamtalk_yellow : R.drawable.teamtalk_blue);
                row = back.getRoot();
                row.setContentDescription(ViewTranslator.concatenateTexts(back.parentname.getText(), ", ", populationText));
            } else {
                ItemChannelBinding rowBinding = convertView != null ? ItemChannelBinding.bind(convertView)
                        : ItemChannelBinding.inflate(inflater, parent, false);
                rowBinding.channelname.setText(name);
                rowBinding.chantopic.setText(channel.szTopic);
                rowBinding.population.setText(populationText);
                rowBinding.channelicon.setImageResource(mine ? R.drawable.teamtalk_yellow : R.drawable.teamtalk_blue);
                row = rowBinding.getRoot();
                row.setContentDescription(ViewTranslator.concatenateTexts(name, ", ", channel.szTopic, ", ", populationText));
            }
            // A new delegate on each bind keeps its position and channel in step with the row's
            // current item.
            AccessibilityHelper.setDelegate(row, new ChannelAccessibilityDelegate(this, channel, item == parentChannel, position, parent));
            return row;
        }
        User user = (User) item;
        // A user row's convertView is reused as it is, since only user rows have view type 2.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        TextView text = row.findViewById(android.R.id.text1);
        CharSequence label = ServerListUtils.getDisplayName(activity, activity.prefs, user);
        // With a status message, the label becomes the channel_user_status text built from the
        // name and the message.
        if (!user.szStatusMsg.isEmpty()) {
            label = activity.getString(R.string.channel_user_status, label, user.szStatusMsg);
        }
        // When the lowest bit of uUserState is set, the label is wrapped once more in the talking
        // text.
        if ((user.uUserState & 1) != 0) {
            label = ViewTranslator.getTranslatedText(activity, R.string.channel_user_talking, label);
        }
        text.setText(label);
        // Set on every bind, so a reused row does not keep another user's selected look.
        row.setActivated(activity.selectedUsers.contains(user.nUserID));
        AccessibilityHelper.setDelegate(row, new UserAccessibilityDelegate(this, user, position, parent));
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = rows.get(position);
        if (item instanceof Channel) {
            // This also covers the back row, so a tap on it browses up to the parent.
            activity.activeChannel = (Channel) item;
            notifyDataSetChanged();
        } else if (multiSelectMode) {
            activity.toggleUserSelection((int) id);
        } else {
            // Outside multi-select mode, a tap on a user opens the same menu as a long click.
            showMenu(view, position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showMenu(view, position);
        // Returning true stops the long press from also being handled as a click.
        return true;
    }

    /** The actions of a channel or user row, in a popup menu at the row. */
    public void showMenu(View anchor, int position) {
        Object item = rows.get(position);
        PopupMenu popup = new PopupMenu(activity, anchor);
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            // Recorded before the menu opens, because performMenuAction reads the target from the
            // activity.
            activity.selectedChannel = channel;
            popup.getMenuInflater().inflate(R.menu.channel_item, popup.getMenu());
            // Move is offered only while users are selected; remove is hidden for channels whose
            // parent id is 0.
            popup.getMenu().findItem(R.id.action_move).setVisible(!activity.selectedUsers.isEmpty());
            popup.getMenu().findItem(R.id.action_remove).setVisible(channel.nParentID != 0);
        } else {
            activity.selectedUser = (User) item;
            popup.getMenuInflater().inflate(R.menu.user_item, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(this);
        ViewTranslator.registerMenu(activity, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.performMenuAction(item.getItemId());
    }

    /** The options menu shows the selection's actions while users are selected. */
    public void updateSelectionMenu() {
        activity.invalidateOptionsMenu();
    }

    /**
     * A row's delegate replaces the list's own, so the screen reader's click and long click on a
     * row are handed to the list here.
     */
    public static boolean handleCustomAction(ChannelListFragment fragment, View view, int action, int position, ViewGroup parent) {
        // The click goes through performItemClick, so onItemClick runs with the same id a touch
        // would give; this needs the parent to be an AdapterView.
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK && parent instanceof AdapterView) {
            return ((AdapterView<?>) parent).performItemClick(view, position, fragment.getItemId(position));
        }
        if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK) {
            fragment.showMenu(view, position);
            return true;
        }
        // Any other action returns false, which reports it as not handled.
        return false;
    }
}
