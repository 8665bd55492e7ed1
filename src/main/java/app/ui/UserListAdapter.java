/*
 * ArrayAdapter whose getView picks one of four row renderings by mode, with host and extra holding
 * objects that only make sense for that mode. Mode 0 backs an alert dialog's choice list and marks
 * rows checked from AlertParams. Mode 1 and any other mode label a client profile with its name
 * and online or offline status, adding the server name or address when it is online. Mode 2 builds
 * a full text description of an online user and attaches accessibility actions limited by the
 * current user's rights and channel operator status.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.widget.ListView;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.OnlineUsersBottomSheet;
import dk.galbemex.gui.ServerListActivity;

import java.util.ArrayList;

import testing.mrido1.gui.R;

import app.listeners.ContentDescriptions;
import app.listeners.OnlineUserLongClickListener;
import app.listeners.ViewTranslator;
import app.accessibility.AccessibilityHelper;

public final class UserListAdapter extends ArrayAdapter {

    /**
     * The caller picks the mode. With 1, host must be a MainActivity, and with a value outside 0
     * to 2 it must be a ServerListActivity, because getView casts host to those types. serviceRef
     * may be null, in which case every profile reads as offline.
     */
    public UserListAdapter(BaseActivity activity, BaseActivity context, ArrayList clientProfiles, TeamTalkService serviceRef, int type) {
        super(context, android.R.layout.select_dialog_singlechoice, clientProfiles);
        this.mode = type;
        this.host = activity;
        this.extra = serviceRef;
    }

    /**
     * extra holds a LayoutInflater here, which mode 2 uses to inflate a row when there is no
     * recycled view.
     */
    public UserListAdapter(OnlineUsersBottomSheet paramOnlineUsersActivity, Context contextWrapper, ArrayList users) {
        super(contextWrapper, android.R.layout.simple_list_item_1, users);
        this.mode = 2;
        this.host = paramOnlineUsersActivity;
        this.extra = LayoutInflater.from(contextWrapper);
    }

    /**
     * Items are bound to android.R.id.text1 inside layoutId, and extra keeps the list view so
     * getView can mark rows checked on it.
     */
    public UserListAdapter(AlertParams params, ContextThemeWrapper contextWrapper, int layoutId, CharSequence[] items, ListView listView) {
        super(contextWrapper, layoutId, android.R.id.text1, items);
        this.mode = 0;
        this.host = params;
        this.extra = listView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0: {
                // Rows are only ever marked checked here, never unchecked, and checkedItems must
                // be at least as long as the item list.
                View itemView = super.getView(position, convertView, parent);
                boolean[] checkedItems = ((AlertParams) this.host).checkedItems;
                if (checkedItems != null && checkedItems[position]) {
                    ((ListView) this.extra).setItemChecked(position, true);
                }
                return itemView;
            }
            case 1: {
                View itemView = super.getView(position, convertView, parent);
                // The item at this position is cast to ClientProfile. A null item returns the row
                // exactly as the base adapter built it.
                ClientProfile profile = (ClientProfile) getItem(position);
                if (profile != null) {
                    String title = profile.name;
                    String key = profile.key;
                    if (itemView != null) {
                        // The tag is set on any row for a non-null profile, even one that is not a
                        // TextView.
                        itemView.setTag("translation_user_content");
                        if (itemView instanceof TextView) {
                            TextView textView = (TextView) itemView;
                            MainActivity activity = (MainActivity) this.host;
                            TeamTalkService service = (TeamTalkService) this.extra;
                            CharSequence charSequence;
                            // Showing a row as online needs a non-null service that reports the
                            // key online; otherwise the row reads as offline.
                            if (service != null && service.isOnline(key)) {
                                ServerEntry serverEntry = service.getServerEntry(key);
                                String serverName;
                                if (serverEntry != null) {
                                    serverName = serverEntry.servername;
                                } else {
                                    serverName = null;
                                }
                                // An empty server name falls back to the entry's address, and if
                                // both are empty only the online status is shown. For example,
                                // title "Home" with servername "Alpha" gives "Home, " followed by
                                // the online text and then ", Alpha".
                                if (TextUtils.isEmpty(serverName) && serverEntry != null) {
                                    serverName = serverEntry.ipaddr;
                                }
                                charSequence = !TextUtils.isEmpty(serverName)
                                        ? ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_online), ", ", serverName)
                                        : ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_online));
                            } else {
                                charSequence = ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_offline));
                            }
                            textView.setText(charSequence);
                        }
                        // The delegate gets id 1 and the profile, while the default branch passes
                        // 2 for its rows.
                        AccessibilityHelper.setDelegate(itemView, new app.a11y.ItemAccessibilityDelegate(this, 1, profile));
                    }
                }
                return itemView;
            }
            case 2: {
                OnlineUsersBottomSheet activity = (OnlineUsersBottomSheet) this.host;
                View itemView;
                // A fresh row is inflated only when there is no recycled view to reuse.
                if (convertView == null) {
                    itemView = ((LayoutInflater) this.extra).inflate(android.R.layout.simple_list_item_1, parent, false);
                } else {
                    itemView = convertView;
                }
                TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
                User user = (User) getItem(position);
                // The text runs nickname, optional username, user id, optional status, channel if
                // it is known, optional IP, optional client with version, then a bracketed
                // selected marker. An omitted part also drops its leading comma.
                if (user != null) {
                    String nicknameText = activity.getString(R.string.online_user_info_nickname) + ": " + user.szNickname;
                    String usernameText;
                    // Empty strings become null, so the later steps can both skip them in the text
                    // and pass null for them to the content description.
                    if (user.szUsername.isEmpty()) {
                        usernameText = null;
                    } else {
                        usernameText = activity.getString(R.string.online_user_info_username) + ": " + user.szUsername;
                    }
                    String userIdText = activity.getString(R.string.online_user_info_userid) + ": " + user.nUserID;
                    String statusText;
                    if (user.szStatusMsg.isEmpty()) {
                        statusText = null;
                    } else {
                        statusText = activity.getString(R.string.online_user_info_statusmsg) + ": " + user.szStatusMsg;
                    }
                    String ipAddrText;
                    if (user.szIPAddress.isEmpty()) {
                        ipAddrText = null;
                    } else {
                        ipAddrText = activity.getString(R.string.online_user_info_ip) + ": " + user.szIPAddress;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(nicknameText);
                    if (usernameText != null) {
                        stringBuilder.append(", ");
                        stringBuilder.append(usernameText);
                    }
                    stringBuilder.append(", ");
                    stringBuilder.append(userIdText);
                    if (statusText != null) {
                        stringBuilder.append(", ");
                        stringBuilder.append(statusText);
                    }
                    Channel channel;
                    String channelText;
                    // The channel is looked up by the user's channel id in the service's channel
                    // map. If the map is null or has no entry, the channel part is left out.
                    if (activity.getService().channels != null
                            && (channel = (Channel) activity.getService().channels.get(user.nChannelID)) != null) {
                        channelText = activity.getString(R.string.online_user_info_channel) + ": " + channel.szName;
                        stringBuilder.append(", ");
                        stringBuilder.append(channelText);
                    } else {
                        channelText = null;
                    }
                    if (ipAddrText != null) {
                        stringBuilder.append(", ");
                        stringBuilder.append(ipAddrText);
                    }
                    String clientText;
                    if (!user.szClientName.isEmpty()) {
                        // uVersion packs three version numbers into its low three bytes. For
                        // example, 0x00050A03 gives 5.10.3.
                        String versionText = (user.uVersion >> 16 & 0xff) + "." + (user.uVersion >> 8 & 0xff) + "."
                                + (user.uVersion & 0xff);
                        clientText = activity.getString(R.string.online_user_info_client) + ": "
                                + ClientPrefs.removeInvisibleMarker(user.szClientName) + " " + versionText;
                        stringBuilder.append(", ");
                        stringBuilder.append(clientText);
                    } else {
                        clientText = null;
                    }
                    // The selection state also picks the label of the select or deselect action
                    // further down.
                    boolean selected = activity.isUserSelected(user.nUserID);
                    String selectedText;
                    if (selected) {
                        selectedText = activity.getString(R.string.user_state_selected).trim();
                    } else {
                        selectedText = null;
                    }
                    if (selectedText != null) {
                        stringBuilder.append(" [");
                        stringBuilder.append(selectedText);
                        stringBuilder.append("]");
                    }
                    textView.setText(stringBuilder.toString());
                    // The same parts, with null for each omitted one, go to the content
                    // description helper.
                    ContentDescriptions.describe(itemView, nicknameText, usernameText, userIdText, statusText, channelText, ipAddrText, clientText, selectedText);
                    // The row may be a recycled convertView. The delegate is reset to null and the
                    // earlier user's actions are dropped before this row's actions are added.
                    AccessibilityHelper.setDelegate(itemView, null);
                    itemView.setTag(androidx.core.R.id.tag_accessibility_actions, null);
                    // Edit and message actions are added for every user. The codes 0 to 8 given to
                    // the listener tell it which action was chosen.
                    AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_edituser), new OnlineUserLongClickListener(this, user, 0));
                    AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_message), new OnlineUserLongClickListener(this, user, 1));
                    // The current user's account is read again for each row, so the actions
                    // offered follow the rights at the moment the row is drawn.
                    UserAccount userAccount = new UserAccount();
                    activity.getTeamTalk().getMyUserAccount(userAccount);
                    int rights = userAccount.uUserRights;
                    // Each right is a single bit: 0x40 gates the ban actions, 0x20 the kick
                    // actions and 0x80 move and select. For example, rights 0x60 allow both kicks
                    // and both bans but neither move nor select.
                    int ban = (rights & 0x40) != 0 ? 1 : 0;
                    int kick = (rights & 0x20) != 0 ? 1 : 0;
                    int move = (rights & 0x80) != 0 ? 1 : 0;
                    int myUserId = activity.getTeamTalk().getMyUserID();
                    int myChannelId = activity.getTeamTalk().getMyChannelID();
                    boolean isOperator = activity.isChannelOperator(myUserId, user.nChannelID);
                    // Moving a user to my channel is offered only when the current user is in a
                    // channel (id above 0) and the listed user is in a different one.
                    if (move != 0 && myChannelId > 0 && user.nChannelID != myChannelId) {
                        AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_move_user_to_my_channel),
                                new OnlineUserLongClickListener(this, user, 2));
                    }
                    // Select and deselect are gated by the same move right.
                    if (move != 0) {
                        AccessibilityHelper.addAction(itemView,
                                activity.getString(selected ? R.string.action_deselect : R.string.action_select),
                                new OnlineUserLongClickListener(this, user, 3));
                    }
                    // Channel kick and channel ban are also open to an operator of the listed
                    // user's channel, while the server-wide kick and ban need the account right
                    // itself.
                    if (kick != 0 || isOperator) {
                        AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_kickchan), new OnlineUserLongClickListener(this, user, 4));
                    }
                    if (kick != 0) {
                        AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_kicksrv), new OnlineUserLongClickListener(this, user, 5));
                    }
                    if (ban != 0 || isOperator) {
                        AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_banchan), new OnlineUserLongClickListener(this, user, 6));
                    }
                    if (ban != 0) {
                        AccessibilityHelper.addAction(itemView, activity.getString(R.string.action_bansrv), new OnlineUserLongClickListener(this, user, 7));
                    }
                    // The operator toggle is added for every listed user whatever the rights. Its
                    // label depends on whether that user is already an operator of their own
                    // channel.
                    AccessibilityHelper.addAction(itemView,
                            activity.getString(activity.isChannelOperator(user.nUserID, user.nChannelID)
                                    ? R.string.action_revoke_operator : R.string.action_make_operator),
                            new OnlineUserLongClickListener(this, user, 8));
                }
                return itemView;
            }
            default: {
                // Renders the same way as mode 1, except that host is a ServerListActivity and the
                // delegate gets id 2.
                View itemView = super.getView(position, convertView, parent);
                ClientProfile profile = (ClientProfile) getItem(position);
                if (profile != null) {
                    String title = profile.name;
                    String key = profile.key;
                    if (itemView != null) {
                        itemView.setTag("translation_user_content");
                        if (itemView instanceof TextView) {
                            TextView textView = (TextView) itemView;
                            ServerListActivity activity = (ServerListActivity) this.host;
                            TeamTalkService service = (TeamTalkService) this.extra;
                            CharSequence charSequence;
                            if (service != null && service.isOnline(key)) {
                                ServerEntry serverEntry = service.getServerEntry(key);
                                String serverName;
                                if (serverEntry != null) {
                                    serverName = serverEntry.servername;
                                } else {
                                    serverName = null;
                                }
                                if (TextUtils.isEmpty(serverName) && serverEntry != null) {
                                    serverName = serverEntry.ipaddr;
                                }
                                charSequence = !TextUtils.isEmpty(serverName)
                                        ? ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_online), ", ", serverName)
                                        : ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_online));
                            } else {
                                charSequence = ViewTranslator.concatenateTexts(title, ", ", ViewTranslator.getTranslatedText(activity, R.string.stat_offline));
                            }
                            textView.setText(charSequence);
                        }
                        AccessibilityHelper.setDelegate(itemView, new app.a11y.ItemAccessibilityDelegate(this, 2, profile));
                    }
                }
                return itemView;
            }
        }
    }

    /**
     * Chooses the getView branch and is fixed at construction, as are host and extra, whose types
     * must match it.
     */
    public final int mode;

    public final Object host;

    public final Object extra;
}
