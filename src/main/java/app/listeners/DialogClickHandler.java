/*
 * One click listener shared by many dialogs, in which the integer action picks a behaviour and
 * owner, subject and extra carry that behaviour's inputs. The types of those three fields differ
 * per case, and each case casts them, so the constructor arguments must match the action. For
 * example, action 2 needs a MainActivity owner, a list of channels as subject and a User as extra.
 * The cases do little themselves: they call back into the owning activity, fragment or bottom
 * sheet, which holds the real state. Any action without its own case goes to the user account
 * editor handler.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import dk.galbemex.BannedUser;
import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.BannedUsersBottomSheet;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.UserAccountEditorActivity;

import java.util.ArrayList;

import testing.mrido1.gui.R;
import app.messaging.ServiceBinding;
import app.messaging.TextMessageInterceptor;

/**
 * Multi-purpose click listener for various dialogs. Dispatches on the
 * numeric action to perform different behaviours (unbanning a user,
 * channel input, user moves, multi-user selection, channel join with
 * password, client profile deletion, server connection, etc.).
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener{


        /**
         * Selects the switch case in onClick; values 0 to 7 have their own cases and every other
         * value takes the default.
         */
        public final int action;


        /**
         * The host whose methods are called; its concrete type depends on action.
         */
        public final Object owner;
        public final Object extra;
        public final Object subject;

        /**
         * Same fields as the other constructor, with the string stored as extra; only the argument
         * order differs.
         */
        public DialogClickHandler(int action, Object owner, Object subject, String str) {
            this.action=action;
            this.owner = owner;
            this.extra = str;
            this.subject = subject;
            
        }

        public DialogClickHandler(Object owner, Object subject, Object extra, int action) {
            this.action=action;
            this.owner = owner;
            this.subject = subject;
            this.extra = extra;
        }

        /**
         * @param which The button that was clicked (e.g. BUTTON1) or the position
         *           of the item clicked.
         */
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            // which is used as a list index in case 2 and is passed on unchanged in the default
            // case and case 5.
            switch ( action ) {
        
                // The default case expects a UserAccountEditorActivity owner and two EditText
                // fields as subject and extra.
                default:
                    /*User Account Editor dialog confirmation*/
                    ((UserAccountEditorActivity) this.owner).handleCustomLimitConfirmed(
                        (EditText) this.subject,
                        (EditText) this.extra,
                        dialogInterface,
                        which
                    );
                break;

                /*Connect to a server entry, optionally saving a copy of it*/
                case 7:
                    final ServerListActivity serverListActivity7 = (ServerListActivity) this.owner;
                    final CheckBox checkBox = (CheckBox) this.subject;
                    final ServerEntry serverEntry = (ServerEntry) this.extra;
                    // When checked, a copy of the entry is added to the list; the entry itself is
                    // still the one connected to or parked below.
                    if (checkBox.isChecked()) {
                        serverListActivity7.addServer(serverEntry.copy());
                    }
                    // With no binding, or a binding that is not connected, the entry is stored in
                    // pendingServer and no connection starts here.
                    if (serverListActivity7.serviceBinding == null || !serverListActivity7.serviceBinding.connected) {
                        serverListActivity7.pendingServer = serverEntry;
                        return;
                    } else {
                        // The server key is recorded before the connect call.
                        serverListActivity7.currentServerKey = ServerListActivity.serverKey(serverEntry);
                        serverListActivity7.connectToServer(serverEntry);
                        return;
                    }
            
                /*Server List Activity Profile Deletion*/
                case 6:
                    final ServerListActivity serverListActivity6 = (ServerListActivity) this.owner;
                    final String profileKey = (String) this.extra;
                    final String profileName = (String) this.subject;
                    // On failure only a message is shown; the profile list and views are left as
                    // they were.
                    if (!ClientPrefs.deleteProfile(serverListActivity6, profileKey)) {
                        ServerListUtils.showMessage(serverListActivity6, serverListActivity6.getString(R.string.client_profile_delete_failed));
                    }
                    else {
                        // Profiles and views are reloaded before profileId and profileName are
                        // read below.
                        serverListActivity6.loadProfiles();
                        serverListActivity6.updateProfileViews();
                        // switchProfile is only attempted when connected; on success the client
                        // reconnects, otherwise applyProfile runs locally. Both paths show the
                        // same deleted and switched messages.
                        if ( serverListActivity6.serviceBinding.connected && serverListActivity6.getService().switchProfile(serverListActivity6.profileId) ) {
                            ServerListUtils.showMessage(serverListActivity6, serverListActivity6.getString(R.string.client_profile_deleted, profileName));
                            serverListActivity6.showStatus(ViewTranslator.getTranslatedText(serverListActivity6, R.string.client_profile_switched, serverListActivity6.profileName));
                            serverListActivity6.reconnect();
                        } else {
                            serverListActivity6.applyProfile();
                            ServerListUtils.showMessage(serverListActivity6, serverListActivity6.getString(R.string.client_profile_deleted, profileName));
                            serverListActivity6.showStatus(ViewTranslator.getTranslatedText(serverListActivity6, R.string.client_profile_switched, serverListActivity6.profileName));
                        }
                    }
            return;
                
                case 1:
                    final MainActivity mainActivity1 = (MainActivity) this.owner;
                    final EditText editText = (EditText) this.subject;
                    final Channel channel = (Channel) this.extra;
                    ((InputMethodManager) mainActivity1.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    mainActivity1.onChannelTextEntered(channel, editText.getText().toString());
                break;
            
                case 2:
                    final MainActivity mainActivity2 = (MainActivity) this.owner;
                    final ArrayList<Channel> channels = (ArrayList<Channel>) this.subject;
                    final User user = (User) this.extra;

                    // which is the clicked item's index into the channel list, so the list must be
                    // in the same order as the dialog items.
                    final Channel movedChannelTo = channels.get(which);
					mainActivity2.getClient().doMoveUser(user.nUserID, movedChannelTo.nChannelID);
                    // The count is always 1 here; a channel with parent id 0 is shown as "/"
                    // instead of its name.
                    ServerListUtils.showMessage(mainActivity2, ViewTranslator.getTranslatedText(mainActivity2, R.string.text_users_moved, 1,
                            movedChannelTo.nParentID == 0 ? "/" : movedChannelTo.szName));
                break;

                case 3:
                    /*Multi Select Mode: store the ids of the checked users*/
                    final MainActivity mainActivity3 = (MainActivity) this.owner;
                    final ArrayList<User> users=(ArrayList<User>)this.subject;
                    final boolean[] checkedItems=(boolean[])this.extra;
                
                    // The previous selection is replaced, not merged; checkedItems must be at
                    // least as long as users.
                    mainActivity3.selectedUsers.clear();
					for (int user_id = 0; user_id < users.size(); user_id++) {
						if (checkedItems[user_id])
                            mainActivity3.selectedUsers.add(users.get(user_id).nUserID);
					}
					// Multi-select mode is set before the list and menu refresh, so the rows
					// rebuild with the extra actions.
					mainActivity3.channelList.multiSelectMode = true;

					mainActivity3.channelList.notifyDataSetChanged();
					mainActivity3.channelList.updateSelectionMenu();
                    // The count shown is the size of the selection just rebuilt, e.g. 2 checked
                    // users gives 2.
                    ServerListUtils.showMessage(mainActivity3, ViewTranslator.getTranslatedText(mainActivity3, R.string.btn_finish_selection, mainActivity3.selectedUsers.size()));
                break;

                case 4:

                    /*Join Channel with Entered password*/
                    final MainActivity mainActivity4 = (MainActivity) this.owner;
                    final Channel channels2=(Channel)this.subject;
                    final String password=(String)this.extra;

                    // The activity's dialog is dismissed before the join is requested.
                    mainActivity4.dialogHelper.dismiss();
                    mainActivity4.joinChannel(channels2,password);
                break;


                case 5:
                    // All inputs and the clicked button go unchanged to the fragment's static
                    // handler.
                    PreferencesActivity.SoundSystemPreferenceFragment.onMicrophoneSharingConfirmed(
                        (PreferencesActivity.SoundSystemPreferenceFragment) this.owner,
                        (String) this.extra,
                        (PreferencesActivity) this.subject,
                        dialogInterface,
                        which
                    );
            return;
            case 0:
                /*Unban the selected user*/
                final BannedUsersBottomSheet bottomSheet = (BannedUsersBottomSheet) this.owner;
                final BannedUser bannedUser = (BannedUser) this.subject;
                final String nickname = (String) this.extra;
                // The client is reached through binding, then service, then ttclient; a null at
                // any step leaves client null and leads to the error message.
                TeamTalkBase client = null;
                ServiceBinding binding = bottomSheet.serviceConnection;
                TeamTalkService service;
                if (binding != null) {
                    service = binding.getService();
                } else
                    service = null;
                if (service != null) {
                    client = service.ttclient;
                }
                // Only a positive result from the unban call counts as success.
                if ( client != null && client.doUnBanUserEx(bannedUser) > 0 ) {

                    // Entries matched by a TextMessageInterceptor built with mode 2 and this
                    // banned user are dropped from the local list.
                    bottomSheet.bannedUsers.removeIf(new TextMessageInterceptor(2, bannedUser));
                    ArrayAdapter<?> adapter = bottomSheet.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The local list and adapter are updated first, then refreshBans is called.
                    bottomSheet.refreshBans();
                    // The success announcement is made only when the sheet still has a view.
                    if (bottomSheet.getView() != null) {
                        bottomSheet.getView().announceForAccessibility(bottomSheet.getString(R.string.unban_success_feedback, nickname));
                    }
                }else {
                    ServerListUtils.showMessage(bottomSheet.requireContext(), R.string.text_con_cmderr);
                }
            break;
        
        }
    }
}
