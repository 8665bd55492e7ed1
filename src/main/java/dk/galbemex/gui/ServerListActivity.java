package dk.galbemex.gui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.ClientErrorMsg;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.data.NetworkTask;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.UpdateCheckListener;
import dk.galbemex.data.UpdateManager;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.EventTask;
import dk.galbemex.gui.databinding.ActivityServerListBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import app.listeners.ConfirmDialogBuilder;
import app.listeners.DialogActionListener;
import app.listeners.DialogClickHandler;
import app.listeners.DialogClickListener;
import app.listeners.ServerEntryAdapter;
import app.listeners.ServerListDialogClickListener;
import app.listeners.ServerListDialogClickListener2;
import app.listeners.ServerListTask;
import app.listeners.ServerListUtils;
import app.listeners.ServerPopupMenuListener;
import app.listeners.ViewTranslator;
import app.listeners.TextInputWatcher;
import app.messaging.BackgroundActionTask;
import app.messaging.ServerJoinTask;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks.DispatchRunnable;
import app.ui.BaseActivity;
import app.ui.UserListAdapter;
import app.util.ThemeHelper;

import testing.mrido1.gui.R;

/**
 * The launcher: the server entries of the active client profile (kept in the profile's settings as
 * ServerListUtils XML), filtered by the search box; adding, editing and the row menu; joining by
 * join code; client profiles and their web login; connecting through the bound service and opening
 * the main screen once it is logged in and has joined a channel.
 */
public class ServerListActivity extends BaseActivity implements ServiceCallback, ClientEventListener.OnCmdErrorListener {
    /** Request codes: edit an entry (ServerPopupMenuListener passes 1) and add one. */
    public static final int REQUEST_EDIT_SERVER = 1, REQUEST_NEW_SERVER = 2;
    /** How long the connect may take before the list asks the service whether it got through. */
    public static final long CONNECT_TIMEOUT_MSEC = 10500L;
    /** Profile setting that holds the profile's server entries. */
    public static final String SERVERS_KEY = "server_entries";

    /** The row that was last moved to and focused. */
    public static int selectedPosition = -1;

    public ActivityServerListBinding binding;
    public RecyclerView serverListView;
    public ServerEntryAdapter serverAdapter;
    public final Vector<ServerEntry> serverList = new Vector<>();
    public ArrayList<ClientProfile> profiles = new ArrayList<>();
    public String profileId;
    public String profileName;

    public ServiceBinding serviceBinding;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Polls the connect (DispatchRunnable 22) until the service is logged in. */
    public final DispatchRunnable connectionPoller = new DispatchRunnable(22, this);
    public boolean polling;
    public int pollCount;
    public boolean isConnecting;
    /** The entry a tap or a connect acts on, the entry waiting for the service, and its key. */
    public ServerEntry currentEntry;
    public ServerEntry pendingServer;
    public String currentServerKey = "";

    /** After the timeout the service is asked whether the connect got through (ServerListTask, FlagRunnable). */
    private final Runnable connectTimeout = () -> {
        if (isConnecting) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ServerListTask(this, 5));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityServerListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ThemeHelper.applyTheme(this);

        serviceBinding = new ServiceBinding(this);
        serverListView = binding.serversRecyclerView;
        serverListView.setLayoutManager(new LinearLayoutManager(this));
        serverAdapter = new ServerEntryAdapter(this);
        serverListView.setAdapter(serverAdapter);
        binding.searchEditText.addTextChangedListener(new TextInputWatcher(1, this));
        binding.versionTextview.setText(BuildConfig.VERSION_NAME);
        binding.dllversionTextview.setText(TeamTalkBase.getVersion());

        loadProfiles();
        applyProfile();
        updateProfileViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAppService(serviceBinding, profileId);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindAppService(serviceBinding);
    }

    @Override
    public void onDestroy() {
        if (getService() != null && getService().eventHandler != null) {
            getService().eventHandler.unregisterListener(this);
        }
        handler.removeCallbacks(connectionPoller);
        handler.removeCallbacks(connectTimeout);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        serverAdapter.notifyDataSetChanged();
        ServerEntry entry = pendingServer;
        if (entry != null) {
            pendingServer = null;
            connectToServer(entry);
        }
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
        serviceBinding.setUserName(profileId);
    }

    public TeamTalkService getService() {
        return serviceBinding.getService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_newserver) {
            Intent intent = ClientPrefs.putProfileId(new Intent(this, ServerEntryActivity.class), profileId);
            startActivityForResult(intent, REQUEST_NEW_SERVER);
            return true;
        }
        if (id == R.id.action_joincode) {
            EditText input = new EditText(this);
            input.setSingleLine(true);
            input.setHint(R.string.text_joincode);
            new ConfirmDialogBuilder(this).setTitle(R.string.action_joincode).setView(input)
                    .setPositiveButton(R.string.action_join, new ServerListDialogClickListener(this, input, 0))
                    .setNegativeButton(android.R.string.cancel, null).show();
            return true;
        }
        if (id == R.id.action_profiles) {
            showProfiles();
            return true;
        }
        if (id == R.id.action_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        if (id == R.id.action_check_update) {
            UpdateManager manager = UpdateManager.getInstance();
            ((ExecutorService) manager.executor).execute(new NetworkTask(manager, this, new UpdateCheckListener(manager, 0, this), 1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ServerEntry entry = resultCode == RESULT_OK ? ServerListUtils.readServerEntry(data) : null;
        if (entry == null) {
            return;
        }
        int pos = data.getIntExtra("pos", -1);
        if (requestCode == REQUEST_EDIT_SERVER && pos >= 0 && pos < serverList.size()) {
            serverList.set(pos, entry);
            saveServers();
            serverAdapter.applyFilter();
        } else {
            addServer(entry);
        }
    }

    // Server entries

    /** The key of an entry, telling servers apart (the service files its sessions under the profile id). */
    public static String serverKey(ServerEntry entry) {
        return entry.servername + "@" + entry.ipaddr + ":" + entry.tcpport;
    }

    /** The entry as the list hands it out: a copy, so a connection's changes stay out of the list. */
    public static ServerEntry toListEntry(ServerEntry entry) {
        return entry.copy();
    }

    public void addServer(ServerEntry entry) {
        serverList.add(entry);
        saveServers();
        serverAdapter.applyFilter();
        int position = serverAdapter.shown.indexOf(entry);
        if (position >= 0) {
            selectedPosition = position;
            handler.post(new dk.galbemex.data.DispatchRunnable(position, 7, this));
        }
    }

    public void removeServer(ServerEntry entry) {
        serverList.remove(entry);
        saveServers();
        serverAdapter.applyFilter();
        showStatus(ViewTranslator.getTranslatedText(this, R.string.text_server_removed, entry.servername));
    }

    /** Writes the entry as a connection file to the downloads folder. */
    public void exportServer(ServerEntry entry) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String name = TextUtils.isEmpty(entry.servername) ? entry.ipaddr : entry.servername;
        File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".tt");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("No folder " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(ServerListUtils.toXml(new Vector<>(Collections.singletonList(entry))).getBytes(StandardCharsets.UTF_8));
            }
            ServerListUtils.showMessage(this, getString(R.string.tt_file_saved_to, file.getAbsolutePath()));
        } catch (java.io.IOException e) {
            ServerListUtils.showMessage(this, R.string.err_file_write);
        }
    }

    /** Shows the entry as a link, to share or copy. */
    public void generateTtUrl(ServerEntry entry) {
        String url = "tt://" + entry.ipaddr + "?tcpport=" + entry.tcpport + "&udpport=" + entry.udpport
                + "&encrypted=" + (entry.encrypted ? 1 : 0) + "&username=" + encode(entry.username)
                + "&password=" + encode(entry.password) + "&channel=" + encode(entry.channel)
                + "&chanpasswd=" + encode(entry.chanpasswd);
        new ConfirmDialogBuilder(this).setTitle(R.string.action_gentturl).setMessage(url)
                .setPositiveButton(R.string.text_share_tturl, new ServerListDialogClickListener2(this, url, 0))
                .setNeutralButton(R.string.text_copy, new ServerListDialogClickListener2(this, url, 1))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Lists the entry in the public directory under the profile's web login. */
    public void publishServer(ServerEntry entry) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new BackgroundActionTask(this, webLogin("galbemex_username"),
                webLogin("galbemex_token"), entry, 1));
    }

    /** Asks the directory for a join code of the entry; that needs the profile's web login. */
    public void generateJoinCode(ServerEntry entry) {
        if (webLogin("galbemex_username").isEmpty()) {
            new ServerListTask(this, 0).run();
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new EventTask(this, 19, entry));
    }

    /** The dialog of a new join code, to copy. */
    public void showJoinCode(String joincode) {
        new ConfirmDialogBuilder(this).setTitle(R.string.text_joincode).setMessage(joincode)
                .setPositiveButton(R.string.text_copy, new ServerListDialogClickListener2(this, joincode, 2))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The join-code dialog's OK: looks the code up in the directory. */
    public void handleDialogInput(EditText input) {
        String joincode = input.getText() != null ? input.getText().toString().trim() : "";
        if (joincode.isEmpty()) {
            ServerListUtils.showMessage(this, R.string.err_enter_joincode);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ServerJoinTask(this, joincode, false, 1));
    }

    /** The server a join code named: connect to it, optionally saving it in the list. */
    public void openServer(ServerEntry entry) {
        CheckBox save = new CheckBox(this);
        save.setText(R.string.label_save_server);
        new ConfirmDialogBuilder(this).setTitle(entry.servername)
                .setMessage(entry.ipaddr + ":" + entry.tcpport).setView(save)
                .setPositiveButton(R.string.action_connect, new DialogClickHandler(this, save, entry, 7))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void showServerMenu(View anchor, ServerEntry entry) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.inflate(R.menu.server_actions);
        popup.setOnMenuItemClickListener(new ServerPopupMenuListener(this, entry, serverList.indexOf(entry)));
        ViewTranslator.registerMenu(this, popup.getMenu());
        popup.show();
    }

    private void saveServers() {
        ClientPrefs.openProfilePrefs(this, profileId).edit().putString(SERVERS_KEY, ServerListUtils.toXml(serverList)).apply();
    }

    private String webLogin(String key) {
        return ClientPrefs.openProfilePrefs(this, profileId).getString(key, "");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Connecting

    /** A tapped row: connects to it, or parks it until the service is bound. */
    public void showServer(ServerEntry entry) {
        if (!serviceBinding.connected) {
            pendingServer = entry;
            return;
        }
        connectToServer(entry);
    }

    /** Starts the service's connect, then polls it (connectionPoller) until it is logged in. */
    public void connectToServer(ServerEntry entry) {
        TeamTalkService service = getService();
        if (service == null) {
            pendingServer = entry;
            return;
        }
        currentEntry = toListEntry(entry);
        isConnecting = polling = true;
        pollCount = 0;
        service.switchProfile(profileId);
        service.connect(currentEntry);
        service.eventHandler.registerOnCmdError(this, true);
        handler.removeCallbacks(connectionPoller);
        handler.removeCallbacks(connectTimeout);
        handler.post(connectionPoller);
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MSEC);
        showStatus(ViewTranslator.getTranslatedText(this, R.string.stat_connecting));
    }

    /** Logged in (ServerListRunnable): opens the main screen once the channel is joined. */
    public void onConnectionReady() {
        TeamTalkService service = getService();
        if (service == null || !service.channelJoined) {
            handler.postDelayed(connectionPoller, 500L);
            return;
        }
        polling = isConnecting = false;
        pollCount = 0;
        handler.removeCallbacks(connectTimeout);
        startActivity(ClientPrefs.putProfileId(new Intent(this, MainActivity.class), profileId));
    }

    /** A refused login while connecting: the server's text, and the attempt has ended (the service disconnected). */
    @Override
    public void onCmdError(int cmdId, ClientErrorMsg errmsg) {
        TeamTalkService service = getService();
        if (isConnecting && service != null && !service.isReady()) {
            polling = isConnecting = false;
            handler.removeCallbacks(connectionPoller);
            handler.removeCallbacks(connectTimeout);
            ServerListUtils.showMessage(this, errmsg.szErrorMsg);
        }
    }

    /** Connects again to the service's server, e.g. with another profile. */
    public void reconnect() {
        TeamTalkService service = getService();
        ServerEntry entry = service != null ? service.serverEntry : null;
        if (entry != null) {
            connectToServer(entry);
        }
    }

    /** Tells the screen reader (and the list's own users) what happened. */
    public void showStatus(CharSequence text) {
        ServerListUtils.translate(this, text, binding.getRoot()::announceForAccessibility);
    }

    // Client profiles

    public void loadProfiles() {
        profiles = ClientPrefs.listProfiles(this);
        profileId = ClientPrefs.getActiveProfileId(this);
        profileName = profileId;
        for (ClientProfile profile : profiles) {
            if (profile.key.equals(profileId)) {
                profileName = profile.name;
            }
        }
    }

    /** Shows the active profile's name and its server entries. */
    public void updateProfileViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(profileName);
        }
        serverList.clear();
        serverList.addAll(ServerListUtils.fromXml(ClientPrefs.openProfilePrefs(this, profileId).getString(SERVERS_KEY, "")));
        serverAdapter.applyFilter();
    }

    /** Uses the active profile here, without the service. */
    public void applyProfile() {
        serviceBinding.setUserName(profileId);
    }

    public void selectProfile(ClientProfile profile) {
        ClientPrefs.getGlobalPrefs(this).edit().putString("active_profile", profile.key).commit();
        loadProfiles();
        updateProfileViews();
        TeamTalkService service = getService();
        if (serviceBinding.connected && service != null && service.switchProfile(profileId)) {
            reconnect();
        } else {
            applyProfile();
        }
        showStatus(ViewTranslator.getTranslatedText(this, R.string.client_profile_switched, profileName));
    }

    public void onProfileSaved(ClientProfile profile) {
        selectProfile(profile);
    }

    /** The profiles to switch to, with new, delete and the profile's web login. */
    public void showProfiles() {
        loadProfiles();
        int checked = 0;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).key.equals(profileId)) {
                checked = i;
            }
        }
        new ConfirmDialogBuilder(this).setTitle(R.string.title_client_profiles)
                .setSingleChoiceItems(new UserListAdapter(this, this, profiles, getService(), 3), checked,
                        new DialogActionListener(this, 5, profiles))
                .setPositiveButton(R.string.client_profile_new, new DialogClickListener(this, 2))
                .setNeutralButton(R.string.client_profile_delete_current, new DialogClickListener(this, 3))
                .setNegativeButton(R.string.action_weblogin, new DialogClickListener(this, 0)).show();
    }
}
