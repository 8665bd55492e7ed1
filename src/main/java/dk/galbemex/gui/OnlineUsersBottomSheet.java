/*
 * Shows the online users of one profile's TeamTalkService in a bottom sheet list and keeps that
 * list current from the service's user events. onViewCreated builds the adapter over the shared
 * users list and creates the ServiceBinding. onStart binds the service the first time; later
 * starts, when the binding is already connected, register the listeners and reload directly. Each
 * event upserts or removes one user by nUserID and re-sorts, which refreshes the adapter.
 * onDestroy unregisters the listeners and unbinds, and user selection is delegated to MainActivity
 * when it hosts the sheet.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ValueMapper;
import dk.galbemex.events.ClientEventListener;

import java.util.ArrayList;
import java.util.Comparator;

import app.accessibility.AccessibilityHelper;

import testing.mrido1.gui.R;

import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.ui.UserListAdapter;
import app.listeners.ChannelOpClickListener;
import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.RunAfterClickListener;
import app.listeners.UserClickListener;
import app.listeners.UserLongClickListener;
import app.listeners.ViewTranslator;

public class OnlineUsersBottomSheet extends BottomSheetDialogFragment implements
        ClientEventListener.OnCmdUserLoggedInListener,
        ClientEventListener.OnCmdUserLoggedOutListener,
        ClientEventListener.OnCmdUserJoinedChannelListener,
        ClientEventListener.OnCmdUserLeftChannelListener,
        ClientEventListener.OnCmdUserUpdateListener,
        ServiceCallback {
    public ListView listView;
    public UserListAdapter adapter;

    /**
     * The adapter holds this same list instance, so the field is final and every change must be
     * followed by sortUsers, which calls notifyDataSetChanged.
     */
    public final ArrayList<User> users = new ArrayList<>();
    /**
     * Local selection, used only when the host activity is not a MainActivity.
     */
    public final ArrayList<Integer> selectedUserIds = new ArrayList<>();
    public ServiceBinding serviceBinding;
    /**
     * Set only after bindService, so onDestroy unbinds just once and never unbinds a service it
     * did not bind.
     */
    private boolean serviceBound;
    /**
     * Stays null when the sheet was created without arguments; it is passed to the binding, to the
     * service intent and to the operator lookup.
     */
    public String profileId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_online_users, container, false);
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        listView = rootView.findViewById(R.id.online_users_list);
        adapter = new UserListAdapter(this, requireContext(), users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UserClickListener(2, OnlineUsersBottomSheet.this));
        listView.setOnItemLongClickListener(new UserLongClickListener(1, OnlineUsersBottomSheet.this));
        // The binding must exist before onStart, which tests it to decide whether to bind.
        serviceBinding = new ServiceBinding(this);
        serviceBinding.setUserName(profileId);
        AccessibilityHelper.setPaneTitle(rootView, getString(R.string.online_users));
        rootView.announceForAccessibility(getString(R.string.online_users));
    }

    /**
     * Replaces the list with the service's current users; if there is no service or user map, the
     * list ends up empty and the view is still refreshed through sortUsers.
     */
    public void loadUsers() {
        users.clear();
        if (getService() != null && getService().users != null) {
            users.addAll(getService().users.values());
        }
        sortUsers();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed while the service is still reachable, before the unbind below
        // drops it.
        TeamTalkService service = getService();
        if (service != null) {
            service.eventHandler.unregisterListener(this);
        }
        if (serviceBound) {
            requireContext().unbindService(serviceBinding);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the listeners are registered in onServiceConnected once the bind
        // completes; on a later start with a live connection they are registered here, and the
        // reload picks up changes that happened in between.
        if (serviceBinding != null && !serviceBinding.connected) {
            Intent servIntent = new Intent(requireContext().getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(servIntent, profileId);
            requireContext().bindService(servIntent, serviceBinding, Context.BIND_AUTO_CREATE);
            serviceBound = true;

        } else {
            if (serviceBinding != null && serviceBinding.connected && getService() != null) {
                getService().eventHandler.registerOnCmdUserLoggedIn(this, true);
                getService().eventHandler.registerOnCmdUserLoggedOut(this, true);
                getService().eventHandler.registerOnCmdUserJoinedChannel(this, true);
                getService().eventHandler.registerOnCmdUserLeftChannel(this, true);
                getService().eventHandler.registerOnCmdUserUpdate(this, true);
                loadUsers();
            }

        }
    }

    public void showUserProperties(User user) {
        // The fragment manager is null when the sheet is detached, so nothing is shown then.
        if (getFragmentManager() == null) return;
        UserPropBottomSheet.newInstance(user.nUserID, profileId).show(getFragmentManager(), "user_prop_bs");
    }

    public void showOperatorDialog(User user, UserAccount account) {
        AlertDialog.Builder builder = new ConfirmDialogBuilder(requireContext());
        // Read before the branch so either path flips the state: an operator is revoked and a
        // non-operator is made operator.
        final boolean isOperator = isChannelOperator(user.nUserID, user.nChannelID);

        // 0x100: operator-enable user right, no password needed
        if ((account.uUserRights & 0x100) != 0) {
            getTeamTalk().doChannelOp(user.nUserID, user.nChannelID, !isOperator);
        } else {
            int titleId = (isOperator) ? R.string.action_revoke_operator :
                    R.string.action_make_operator;
            builder.setTitle(ViewTranslator.getTranslatedFormattedText(getResources(), titleId));
            builder.setMessage(R.string.text_operator_password);

            // The password field is handed to ChannelOpClickListener, which reads it when the
            // positive button is pressed.
            EditText tv = new EditText(requireContext());
            tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setPositiveButton(android.R.string.yes, new ChannelOpClickListener(this, user, tv, isOperator, 1));
            builder.setNegativeButton(android.R.string.no, null);
            builder.setView(tv);

            builder.show();
        }
    }

    public boolean isChannelOperator(int userId, int channelId) {
        // Non-positive ids, such as a channel id of 0, give false without asking the service.
        if (userId <= 0 || channelId <= 0) return false;
        TeamTalkService ttservice = getService();
        if (ttservice != null) {
            return ttservice.isUserOperator(userId, channelId, profileId);
        }
        return false;
    }

    @Override
    public void onCmdUserLoggedIn(User user) {
        updateUser(user);
    }

    @Override
    public void onCmdUserLoggedOut(User user) {
        // Linear search by nUserID; if the user is not listed, nothing is removed but the list is
        // still re-sorted and the adapter refreshed.
        int progressIndex = -1;
        for (int i = 0; i < users.size(); ++i) {
            if (users.get(i).nUserID == user.nUserID) {
                progressIndex = i;
                break;
            }
        }

        if (progressIndex != -1) users.remove(progressIndex);
        sortUsers();
    }

    @Override
    public void onCmdUserJoinedChannel(User user) {
        updateUser(user);
    }

    @Override
    public void onCmdUserLeftChannel(int channelId, User user) {
        updateUser(user);
    }

    @Override
    public void onCmdUserUpdate(User user) {
        updateUser(user);
    }

    /**
     * Upsert by nUserID: with users 1 and 2 listed, an update for id 2 replaces that entry in
     * place, while one for id 3 is appended, and then the whole list is re-sorted.
     */
    public void updateUser(User user) {
        int progressIndex = -1;
        for (int i = 0; i < users.size(); ++i) {
            if (users.get(i).nUserID == user.nUserID) {
                progressIndex = i;
                break;
            }
        }

        if (progressIndex != -1) {
            users.set(progressIndex, user);
        } else {
            users.add(user);
        }

        sortUsers();
    }

    public void sortUsers() {
        // Sorts in place by the key ValueMapper(5) extracts; the adapter check covers calls made
        // before onViewCreated has set it.
        Comparator<User> comparator = Comparator.comparing(new ValueMapper(5));

        users.sort(comparator);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Bans the user and kicks them out
    public void banAndKickUser(int channelId, User user) {
        // The ban is sent before the kick.
        getTeamTalk().doBanUser(user.nUserID, channelId);
        getTeamTalk().doKickUser(user.nUserID, channelId);
    }

    public void showConfirmDialog(AlertDialog.Builder builder, int msgId,
                                  User user, Runnable todo) {
        builder.setMessage(ViewTranslator.getTranslatedFormattedText(getResources(), msgId, user.szNickname));
        builder.setPositiveButton(android.R.string.yes, new RunAfterClickListener(todo, 1));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Null whenever the service is not connected.
     */
    public TeamTalkBase getTeamTalk() {
        TeamTalkService service = getService();
        return service != null ? service.ttclient : null;
    }

    public TeamTalkService getService() {
        return (serviceBinding != null) ? serviceBinding.getService() : null;
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        // The list follows the users' events from the first start on.
        service.eventHandler.registerOnCmdUserLoggedIn(this, true);
        service.eventHandler.registerOnCmdUserLoggedOut(this, true);
        service.eventHandler.registerOnCmdUserJoinedChannel(this, true);
        service.eventHandler.registerOnCmdUserLeftChannel(this, true);
        service.eventHandler.registerOnCmdUserUpdate(this, true);
        // Loading after the listeners are registered means a change arriving meanwhile is still
        // applied; a repeated event only upserts the same user again.
        loadUsers();
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {

    }


    /**
     * Returns true when the user is selected after the call. The id is boxed so that remove
     * matches by value instead of treating the int as an index.
     */
    public boolean toggleUserSelection(int userId) {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).toggleUserSelection(userId);
        }
        Integer userIdObj = userId;
        if (selectedUserIds.contains(userIdObj)) {
            selectedUserIds.remove(userIdObj);
            return false;
        } else {
            selectedUserIds.add(userIdObj);
            return true;
        }
    }


    public boolean isUserSelected(int userId) {
        if (getActivity() instanceof MainActivity) {
            // Reads MainActivity's selection directly so both views agree on it.
            return ((MainActivity) getActivity()).selectedUsers.contains(userId);
        }
        return selectedUserIds.contains(userId);
    }


    public void moveToMyChannel(User user) {
        int myChannelId;

        // Does nothing without a client or when the own channel id is not positive.
        if (getTeamTalk() == null) return;
        myChannelId = getTeamTalk().getMyChannelID();

        if (myChannelId > 0) {
            getTeamTalk().doMoveUser(user.nUserID, myChannelId);

            // Stays empty if the channel or its name is unknown, so the toast still shows with a
            // blank channel name.
            String title = "";
            Channel channel = (getService() != null && getService().channels != null) ?
                    (Channel) getService().channels.get(myChannelId) : null;
            if (channel != null && channel.szName != null) {
                title = channel.szName;
            }

            Toast.makeText(requireContext(), getString(R.string.text_users_moved, 1, title), Toast.LENGTH_SHORT).show();
        }
    }

}
