/*
 * Shows banned users in a bottom sheet, either for the whole server or for one channel.
 * newInstance stores profile id, channel id and channel name in arguments that onCreate reads
 * back. onViewCreated sets the title, empty text and adapter and creates the service binding.
 * onStart either binds or, when already connected, registers the ban listener and refreshes at
 * once. refreshBans clears bannedUsers and asks the client for bans of channelId, and each ban
 * event runs on the host activity's UI thread as an EventTask with code 18. The static
 * confirmUnban builds the confirmation dialog, and onDestroy unregisters the listener and unbinds.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.BannedUser;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.EventTask;

import java.util.ArrayList;
import java.util.Locale;

import app.accessibility.AccessibilityHelper;

import testing.mrido1.gui.R;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.BannedUsersAdapter;
import app.listeners.DialogClickHandler;
import app.listeners.DialogButtonHeightListener;
import app.listeners.ViewTranslator;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks2.ClickRouter;

public class BannedUsersBottomSheet
    extends BottomSheetDialogFragment
    implements ServiceCallback,
               ClientEventListener.OnCmdBannedUserListener {

    public String profileId;
    /**
     * Defaults to 0; onViewCreated treats only positive values as a channel and uses
     * channel-specific title and empty text.
     */
    public int channelId = 0;
    public String channelName;

    public ServiceBinding serviceConnection;
    /**
     * Set only when this sheet called bindService itself, so onDestroy unbinds only a binding it
     * made.
     */
    private boolean serviceBound;
    public ListView listView;
    public TextView emptyView;
    public BannedUsersAdapter adapter;
    public final ArrayList<BannedUser> bannedUsers = new ArrayList<>();

    /**
     * Values go into fragment arguments rather than fields, so they survive when the system
     * re-creates the fragment; onCreate reads them back under the same three keys.
     */
    public static BannedUsersBottomSheet newInstance(String profileId,
                                                     int channelId,
                                                     String channelName) {
        BannedUsersBottomSheet fragment = new BannedUsersBottomSheet();
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        args.putInt("channel_id", channelId);
        args.putString("channel_name", channelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
            // A missing channel_id gives 0, the case with no channel that onViewCreated labels
            // with the general title.
            channelId = getArguments().getInt("channel_id", 0);
            channelName = getArguments().getString("channel_name");
        }
    }

    /**
     * Trims and returns the first non-null, non-blank argument, so " ann " gives "ann"; it returns
     * the empty string when every argument is null or blank.
     */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Produces "ip (name)", with the name taken from username, then nickname, then text_na; an
     * empty IP also becomes text_na. Locale.ROOT keeps the output the same on every device locale.
     */
    public final String formatUser(BannedUser user) {
        String ip = firstNonEmpty(user.szIPAddress,
                                  getString(R.string.text_na));
        String name = firstNonEmpty(user.szUsername,
                                    user.szNickname,
                                    getString(R.string.text_na));
        return String.format(Locale.ROOT, "%s (%s)", ip, name);
    }

    /**
     * One label is added per recognised bit, in the fixed order user, IP, channel; for example 5
     * (4|1) gives the user and channel labels. With none of those bits set, including 0, only the
     * unknown label is returned.
     */
    public final String formatBanTypes(BannedUser user) {
        ArrayList<String> types = new ArrayList<>();
        // ban type bits: 4 = username, 2 = IP address, 1 = channel
        if ((user.uBanTypes & 4)
            == 4) {
            types.add(getString(R.string.ban_type_user));
        }
        if ((user.uBanTypes & 2)
            == 2) {
            types.add(getString(R.string.ban_type_ip));
        }
        if ((user.uBanTypes & 1)
            == 1) {
            types.add(getString(R.string.ban_type_channel));
        }
        if (types.isEmpty()) {
            types.add(getString(R.string.ban_type_unknown));
        }
        return TextUtils.join(", ", types);
    }

    public final void refreshBans() {
        bannedUsers.clear();
        // The adapter exists only after onViewCreated, so the notification is skipped if this runs
        // earlier.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        TeamTalkService service = serviceConnection != null
            ? serviceConnection.getService() : null;
        TeamTalkBase ttclient = service != null
                ? service.ttclient
                : null;
        if (ttclient != null) {
            // The sheet's channelId is the first argument, so a sheet made with channel id 0 sends
            // the same request as the activity.
            ttclient.doListBans(channelId, 0, 1000000);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_banned_users,
                                container, false);
    }

    @Override
    public final void onViewCreated(View view,
                               Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.banned_users_list);
        emptyView = view.findViewById(R.id.banned_users_empty);

        TextView titleText = view.findViewById(R.id.banned_users_title);
        View closeButton = view.findViewById(R.id.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new ClickRouter(4, this));
        }

        CharSequence announcement;
        // A positive channel id uses the channel title with the name filled in, and a null or
        // empty name becomes an empty label; otherwise the general list title is used.
        if (channelId > 0) {
            String channelLabel = !TextUtils.isEmpty(channelName)
                ? channelName : "";
            announcement = ViewTranslator.getTranslatedFormattedText(
                getResources(), R.string.banned_users_channel_title,
                channelLabel);
        } else {
            announcement = ViewTranslator.getTranslatedFormattedText(
                getResources(), R.string.title_activity_banned_users);
        }

        if (titleText != null) {
            titleText.setText(announcement);
        }
        if (emptyView != null) {
            emptyView.setText(channelId > 0
                ? R.string.banned_users_empty_channel
                : R.string.banned_users_empty);
        }

        // The adapter is created here because requireContext only works once the fragment is
        // attached, which holds by the time the view exists.
        adapter = new BannedUsersAdapter(this, requireContext(), bannedUsers);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // The binding is created after the views, and onStart runs after onViewCreated; the null
        // checks in onStart and refreshBans cover any call made before the binding exists.
        serviceConnection = new ServiceBinding(this);
        serviceConnection.setUserName(profileId);

        // Accessibility
        AccessibilityHelper.setPaneTitle(view, announcement);
        // The same text serves as the pane title and as a spoken announcement, so screen-reader
        // users hear which list opened.
        view.announceForAccessibility(announcement);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The first start binds. A later start while the binding is still connected registers the
        // listener and refreshes here instead of binding again.
        if (serviceConnection != null && !serviceConnection.connected) {
            Intent service = new Intent(
                requireContext().getApplicationContext(),
                TeamTalkService.class);
            ClientPrefs.putProfileId(service, profileId);
            requireContext().bindService(service, serviceConnection,
                                         Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else if (serviceConnection != null && serviceConnection.connected) {
            TeamTalkService service = serviceConnection != null
                ? serviceConnection.getService() : null;
            if (service != null) {
                service.eventHandler
                    .registerOnCmdBannedUser(this, true);
                refreshBans();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The listener is removed while the service is still reachable, and the binding is
        // released only if this sheet made it; super.onDestroy runs last.
        TeamTalkService service = serviceConnection != null
            ? serviceConnection.getService() : null;
        if (service != null) {
            service.eventHandler.unregisterListener(this);
        }
        if (serviceBound) {
            requireContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onServiceConnected(TeamTalkService service) {
        service.eventHandler
            .registerOnCmdBannedUser(this, true);
        refreshBans();
    }

    @Override
    public final void onServiceDisconnected(TeamTalkService service) {
        // The service passed in is used to unregister, since the binding may no longer hand one
        // out.
        service.eventHandler.unregisterListener(this);
    }

    @Override
    public final void onCmdBannedUser(BannedUser user) {
        // Events that arrive after the sheet is detached are dropped, because there is no activity
        // whose UI thread could run them.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new EventTask(this,
                                                  18,
                                                  user));
    }

    /**
     * Returns without a dialog when the sheet is not attached. After that check, requireContext on
     * the same thread does not throw. The positive button passes the sheet, the user and the shown
     * description to DialogClickHandler.
     */
    public static void confirmUnban(BannedUsersBottomSheet sheet, BannedUser u) {
        // After this check, requireContext on the same thread does not throw, since getContext was
        // just non-null.
        if (sheet.getContext() == null) return;
        Context context = sheet.requireContext();

        // The user is described by IP first, then username, then nickname, then text_na; this one
        // string fills the message and is also given to the click handler.
        String userDesc = firstNonEmpty(u.szIPAddress, u.szUsername, u.szNickname,
                sheet.getString(R.string.text_na));
        Object[] messageArgs = {userDesc};

        // Pixel padding comes from the density; at 3.0, 24 dp becomes 72 px and 16 dp becomes 48
        // px.
        float dp = context.getResources().getDisplayMetrics().density;
        int pad24 = (int) (24 * dp);
        int pad16 = (int) (16 * dp);
        ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad24, pad16, pad24, pad16);
        TextView message = new TextView(context);
        message.setTextAppearance(context,
                                  android.R.style.TextAppearance_Medium);
        message.setText(ViewTranslator.getTranslatedFormattedText(
                                                   sheet.getResources(),
                                                   R.string.unban_confirmation,
                                                   messageArgs));
        message.setLineSpacing(0f, 1.25f);
        message.setTextColor(context.getColor(R.color.pref_text_primary));
        message.setFocusable(true);
        content.addView(message);
        scroll.addView(content);

        AlertDialog.Builder builder = new ConfirmDialogBuilder(context);
        builder.setTitle(R.string.action_unban_user);
        builder.setView(scroll);
        builder.setPositiveButton(R.string.action_unban_user, new DialogClickHandler(sheet, u, userDesc, 0));
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // The listener is attached before show() so it is active on the first display.
        dialog.setOnShowListener(new DialogButtonHeightListener(dialog, dp, 2));
        dialog.show();
    }
}
