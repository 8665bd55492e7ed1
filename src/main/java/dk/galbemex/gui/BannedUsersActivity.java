/*
 * Shows a server-wide list of banned users in an activity, filled from a bound TeamTalkService.
 * onStart binds the service with the profile id, onServiceConnected registers this activity as the
 * banned-user listener and calls refreshBans, and refreshBans empties the shared bannedUsers list
 * and asks the client for bans. Each ban event arrives in onCmdBannedUser and runs on the UI
 * thread as an EventTask with code 17. The options menu refreshes the list or leaves the screen. A
 * long press on a row opens a confirmation dialog whose positive button goes to
 * DialogActionListener. onStop unregisters the listener and unbinds.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.galbemex.BannedUser;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.EventTask;

import java.util.ArrayList;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.BannedUsersAdapter;
import app.listeners.DialogButtonHeightListener;
import app.listeners.DialogActionListener;
import app.listeners.UserClickListener;
import app.listeners.ViewTranslator;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.ui.BaseActivity;
import app.util.ThemeHelper;

import testing.mrido1.gui.R;

public class BannedUsersActivity
    extends BaseActivity
    implements ServiceCallback,
               ClientEventListener.OnCmdBannedUserListener
{
    public static final int REQUEST_NONE = 0;

    public String profileId;
    public ServiceBinding serviceConnection;
    public ListView listView;
    public TextView emptyView;
    public BannedUsersAdapter adapter;
    /**
     * Handed to the adapter in onCreate and cleared in place by refreshBans; final, so the list
     * the adapter was given is never replaced.
     */
    public final ArrayList<BannedUser> bannedUsers = new ArrayList<>();

    /**
     * Returns the first argument that is non-null and not blank, trimmed; for example (null, "  ",
     * " bob ") gives "bob". With no such argument, or no arguments at all, the result is the empty
     * string.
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
     * Builds "ip (name)", where the name falls back from username to nickname and any missing part
     * becomes the localized text_na string; for example a blank IP with username "ann" gives
     * "<text_na> (ann)". Locale.ROOT keeps the formatting independent of the device locale.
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
     * Adds one label for each recognised bit in uBanTypes, in the order user, IP, channel, and
     * joins them with ", "; for example 6 (4|2) gives the user and IP labels. Other bits are
     * ignored, so 0, or a value with none of the three bits, yields only the unknown label.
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
        // The list and view are emptied before the request, which returns nothing here; rows come
        // back later through onCmdBannedUser.
        bannedUsers.clear();
        adapter.notifyDataSetChanged();
        // A null-safe chain: with no connection, no service or no client yet, the request is
        // skipped silently and the list stays empty.
        TeamTalkService service = serviceConnection != null
            ? serviceConnection.getService() : null;
        TeamTalkBase ttclient = service != null
                ? service.ttclient
                : null;
        if (ttclient != null) {
            ttclient.doListBans(0, 0, 1000000);
        }
    }

    /**
     * The user is described by IP first, then username, then nickname. The positive button hands
     * the selected user to DialogActionListener; cancel adds no action of its own.
     */
    public final void confirmUnban(BannedUser user) {
        Object[] messageArgs = {firstNonEmpty(user.szIPAddress,
                                              user.szUsername,
                                              user.szNickname,
                                              getString(R.string.text_na))};

        // Converts 24 and 16 dp to pixels by the screen density, truncating; at density 2.0 the
        // padding is 48 px at the sides and 32 px at top and bottom.
        float dp = getResources().getDisplayMetrics().density;
        int pad24 = (int) (24 * dp);
        int pad16 = (int) (16 * dp);
        // The message sits in a ScrollView so that long text can scroll inside the dialog instead
        // of being cut off.
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad24, pad16, pad24, pad16);
        TextView message = new TextView(this);
        message.setTextAppearance(this,
                                  android.R.style.TextAppearance_Medium);
        message.setText(ViewTranslator.getTranslatedFormattedText(getResources(),
                                                   R.string.unban_confirmation,
                                                   messageArgs));
        message.setLineSpacing(0f, 1.25f);
        message.setTextColor(getColor(R.color.pref_text_primary));
        message.setFocusable(true);
        content.addView(message);
        scroll.addView(content);

        AlertDialog.Builder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.action_unban_user);
        builder.setView(scroll);
        builder.setPositiveButton(R.string.action_unban_user,
                  new DialogActionListener(this, 0, user));
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // The listener is attached before show(), so it is in place when the dialog first appears.
        dialog.setOnShowListener(new DialogButtonHeightListener(dialog, dp, 1));
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The profile id from the launching intent is given to the binding here and put into the
        // bind intent later by onStart.
        profileId = ClientPrefs.getProfileIdFromIntent(this, intent);
        serviceConnection = new ServiceBinding(this);
        serviceConnection.setUserName(profileId);

        setContentView(R.layout.activity_banned_users);
        ThemeHelper.applyTheme(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_banned_users);

        listView = findViewById(R.id.banned_users_list);
        emptyView = findViewById(R.id.banned_users_empty);
        // setEmptyView makes the list show emptyView whenever the adapter has no rows, including
        // while a refresh is pending.
        adapter = new BannedUsersAdapter(this, this, bannedUsers);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new UserClickListener(0, this));
        // Enables the long-press menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Binds only when the binding reports no connection, passing the profile id in the service
        // intent.
        if (!serviceConnection.connected) {
            Intent service = new Intent(getApplicationContext(),
                                        TeamTalkService.class);
            ClientPrefs.putProfileId(service, profileId);
            bindService(service, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The listener is removed while the service is still reachable, and the binding is
        // released after that; connected is reset here so the next onStart binds again.
        if (serviceConnection.connected) {
            serviceConnection.setUserName(profileId);
            TeamTalkService service = serviceConnection != null
                ? serviceConnection.getService() : null;
            if (service != null) {
                service.eventHandler
                    .unregisterListener(this);
            }
            unbindService(serviceConnection);
            serviceConnection.connected = false;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.banned_users, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            refreshBans();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.banned_user_item, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Positions outside the list fall back to the default handling; this can happen if a
        // refresh emptied the list while the menu was open.
        if (info.position < 0 || info.position >= bannedUsers.size()) {
            return super.onContextItemSelected(item);
        }
        BannedUser selected = bannedUsers.get(info.position);
        if (item.getItemId() == R.id.action_unban) {
            confirmUnban(selected);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onServiceConnected(TeamTalkService service) {
        service.eventHandler
            .registerOnCmdBannedUser(this, true);
        // Registration comes before the request, so no ban event produced by the request is
        // missed.
        refreshBans();
    }

    @Override
    public final void onServiceDisconnected(TeamTalkService service) {
        serviceConnection.setUserName(profileId);
    }

    @Override
    public final void onCmdBannedUser(BannedUser user) {
        // Moves each ban event onto the UI thread, where the list and adapter may be touched;
        // runOnUiThread runs it at once if already on that thread, otherwise it posts it.
        runOnUiThread(new EventTask(this, 17, user));
    }
}
