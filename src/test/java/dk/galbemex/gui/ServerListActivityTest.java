/*
 * Exercises the server list screen under Robolectric against a local server and a local
 * web-service endpoint. Each test first seeds the default profile's preferences with entries
 * serialized as XML, then launches the list and drives it through the options menu, long-press row
 * menus and dialogs. Editor and login screens are not started by Robolectric, so the tests build
 * them from the captured intents and hand their results back with receiveResult. The helpers share
 * one path: saveServers, then launch (which waits for the service binding), then row (which lays
 * out the RecyclerView), then waitForMainScreen (which polls for the MainActivity intent).
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.chooseItem;
import static testing.mrido1.gui.TestHost.clipboard;
import static testing.mrido1.gui.TestHost.find;
import static testing.mrido1.gui.TestHost.idle;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.layout;
import static testing.mrido1.gui.TestHost.press;
import static testing.mrido1.gui.TestHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import android.app.NotificationManager;

import app.listeners.ServerEntryCheckListener;
import app.listeners.ServerListUtils;
import app.stub.LocalWebServer;
import dk.galbemex.StandInServer;
import dk.galbemex.TeamTalk5;
import dk.galbemex.UserAccount;
import dk.galbemex.UserType;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * Jobs 7 to 13 from the launcher: the server list, entries, the row menu, join codes, client
 * profiles, the web account and connecting. The host's part: the service is bound as the system
 * would (as StartApp does), the stand-in server is at TestHost.ADDRESS, and the web services are the local
 * stand-in (LocalWebServer) that the setting ClientPrefs.WEB_SERVICES_URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest extends StandInHost {
    /**
     * A new instance is made for each test in setUp; the publish test reads its publicServers
     * list.
     */
    private LocalWebServer web;

    @Before
    public void setUp() throws Exception {
        web = new LocalWebServer();
        // Set before any test launches an activity, so every web call made by the screens goes to
        // this instance's address.
        System.setProperty(ClientPrefs.WEB_SERVICES_URL, web.baseUrl());
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keep later tests from reaching an address
        // that no longer answers.
        web.stop();
        System.clearProperty(ClientPrefs.WEB_SERVICES_URL);
    }

    // Job 7: the active profile's entries, filtered by the search box.
    @Test
    public void listsAndFiltersServers() {
        // Written before launch, so the activity finds both entries when it loads the default
        // profile.
        saveServers(entry("Alpha", 10333), entry("Beta", 10444));
        ServerListActivity a = launch();
        assertEquals(2, a.serverAdapter.getItemCount());
        assertEquals(View.GONE, a.binding.emptyView.getVisibility());
        // The padding and upper case check that the filter trims and ignores case: "  BET " still
        // matches only "Beta".
        a.binding.searchEditText.setText("  BET ");
        // Runs the main looper so the text change has reached the adapter before the count is
        // read.
        idle();
        assertEquals(1, a.serverAdapter.getItemCount());
        assertEquals("Beta", ((TextView) row(a, 0).findViewById(R.id.server_name)).getText().toString());
        // With no matching name the adapter is empty and the empty view becomes visible.
        a.binding.searchEditText.setText("gamma");
        idle();
        assertEquals(0, a.serverAdapter.getItemCount());
        assertEquals(View.VISIBLE, a.binding.emptyView.getVisibility());
    }

    // Job 8: add an entry, then edit it from the row menu.
    @Test
    public void addsAndEditsServerEntry() {
        ServerListActivity a = launch();
        // The new-server menu item starts the editor for a result; Robolectric only records that
        // intent.
        shadowOf(a).clickMenuItem(R.id.action_newserver);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        // The editor is built by hand from the recorded intent, the way the system would start it.
        ServerEntryActivity e = Robolectric.buildActivity(ServerEntryActivity.class, add.intent).setup().get();
        e.binding.serverNameEdit.setText("Home");
        e.binding.ipAddressEdit.setText("127.0.0.1");
        e.binding.tcpPortEdit.setText("10333");
        e.binding.udpPortEdit.setText("10333");
        e.binding.usernameEdit.setText("guest");
        e.binding.passwordEdit.setText("guest");
        // Saving finishes the editor. Its result intent is then given to the list by
        // receiveResult, as if the editor had returned.
        shadowOf(e).clickMenuItem(R.id.action_saveserver);
        assertTrue(e.isFinishing());
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals(1, a.serverList.size());
        assertEquals("Home", a.serverList.get(0).servername);
        // Checks persistence as well as memory: the profile's stored XML, parsed again, holds the
        // new entry.
        assertEquals("Home", ServerListUtils.fromXml(ClientPrefs.openProfilePrefs(a, a.profileId)
                .getString(ServerListActivity.SERVERS_KEY, "")).get(0).servername);

        // Editing goes through the row menu and uses REQUEST_EDIT_SERVER, so the list replaces the
        // entry instead of adding one.
        rowMenu(a, 0, R.id.action_editsrv);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.REQUEST_EDIT_SERVER, edit.requestCode);
        e = Robolectric.buildActivity(ServerEntryActivity.class, edit.intent).setup().get();
        assertEquals("Home", e.binding.serverNameEdit.getText().toString());
        e.binding.serverNameEdit.setText("Home 2");
        e.binding.rememberLastChannelCheckbox.setChecked(true);
        // Once remember-last-channel is checked, the fixed channel field is hidden.
        assertEquals(View.GONE, e.binding.channelLayout.getVisibility());
        shadowOf(e).clickMenuItem(R.id.action_saveserver);
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // Still one entry after the edit result, so the result replaced the entry in place.
        assertEquals(1, a.serverList.size());
        assertEquals("Home 2", a.serverList.get(0).servername);
        assertTrue(a.serverList.get(0).rememberLastChannel);
    }

    // Job 8's error paths: a port out of range and an empty name keep the screen open.
    @Test
    public void serverEntryRejectsPortOutOfRangeAndEmptyName() {
        // Built without an intent, so the editor starts as a blank new entry.
        ServerEntryActivity e = Robolectric.buildActivity(ServerEntryActivity.class).setup().get();
        e.binding.serverNameEdit.setText("Home");
        e.binding.ipAddressEdit.setText("127.0.0.1");
        // 70000 is above the largest TCP port, 65535. The field's error is set as soon as the text
        // changes, before any save.
        e.binding.tcpPortEdit.setText("70000");
        e.binding.udpPortEdit.setText("10333");
        assertNotNull(e.binding.tcpPortEdit.getError());
        shadowOf(e).clickMenuItem(R.id.action_saveserver);
        // A rejected save neither finishes the screen nor sets a result.
        assertFalse(e.isFinishing());
        assertNull(shadowOf(e).getResultIntent());

        e.binding.tcpPortEdit.setText("10333");
        // A valid port clears the error, so the next rejection can only come from the empty name.
        assertNull(e.binding.tcpPortEdit.getError());
        e.binding.serverNameEdit.setText("");
        shadowOf(e).clickMenuItem(R.id.action_saveserver);
        assertFalse(e.isFinishing());
        assertEquals(e.getString(R.string.feedback_validation_required), e.binding.serverNameEdit.getError().toString());
    }

    // Job 9: the row menu: publish, link, export, remove (the join code: job 10's test).
    @Test
    public void rowMenuPublishesLinksExportsAndRemoves() throws Exception {
        saveServers(entry("Alpha", 10333));
        ServerListActivity a = launch();
        // The publish and join-code actions need a web login, so an account is created first.
        createWebAccount(a, "alice", "secret");

        // Publishing is asynchronous. The current dialog is kept so the wait can tell when a new
        // one appears.
        Dialog before = latestDialog();
        rowMenu(a, 0, R.id.action_publishsrv);
        waitFor("the next dialog", () -> latestDialog() != before);
        // The local web server recorded exactly one published server, and it carries the entry's
        // name.
        assertEquals(1, web.publicServers.size());
        assertTrue(web.publicServers.get(0).contains("Alpha"));

        rowMenu(a, 0, R.id.action_gentturl);
        AlertDialog link = latestDialog();
        // The neutral button of the link dialog copies the link. It must start with the entry's
        // host and TCP port.
        press(link, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(clipboard(a).startsWith("tt://127.0.0.1?tcpport=10333"));

        rowMenu(a, 0, R.id.action_exportsrv);
        // Export writes a file named after the entry, "Alpha.tt", into the public Downloads
        // folder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Alpha.tt");
        assertTrue(file.isFile());
        // The exported file uses the same XML format as the stored list, so
        // ServerListUtils.fromXml reads it back.
        assertEquals("Alpha", ServerListUtils.fromXml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).get(0).servername);

        // Removing the only entry empties the list and shows the empty view again.
        rowMenu(a, 0, R.id.action_removesrv);
        assertTrue(a.serverList.isEmpty());
        assertEquals(View.VISIBLE, a.binding.emptyView.getVisibility());
    }

    // Job 9's join code, made and copied; job 10: join by it, saving the server, which connects.
    @Test
    public void joinsServerByJoinCode() {
        saveServers(entry("Alpha", 10333));
        ServerListActivity a = launch();
        createWebAccount(a, "bob", "secret");
        Dialog before = latestDialog();
        // The code comes from the web server asynchronously, so the test waits for a dialog other
        // than the previous one.
        rowMenu(a, 0, R.id.action_genjoincode);
        waitFor("the code", () -> latestDialog() != before);
        AlertDialog made = latestDialog();
        String code = ((TextView) made.findViewById(android.R.id.message)).getText().toString();
        // The positive button copies the shown code, which is 8 characters long.
        press(made, DialogInterface.BUTTON_POSITIVE);
        assertEquals(code, clipboard(a));
        assertEquals(8, code.length());
        // The entry is removed so that joining by code has to bring it back.
        rowMenu(a, 0, R.id.action_removesrv);
        assertTrue(a.serverList.isEmpty());

        shadowOf(a).clickMenuItem(R.id.action_joincode);
        AlertDialog ask = latestDialog();
        // The code is typed in lower case. The saved joincode must still equal the original code,
        // so case is not significant on entry.
        find(ask.getWindow().getDecorView(), EditText.class).setText(code.toLowerCase());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // The code's server is looked up asynchronously; a new dialog then offers to open it.
        waitFor("the server of the code", () -> latestDialog() != ask);
        AlertDialog open = latestDialog();
        // Checking the dialog's box saves the server: after the positive button the list holds the
        // entry with its joincode, and the connection leads to the main screen.
        find(open.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        press(open, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.serverList.size());
        assertEquals("Alpha", a.serverList.get(0).servername);
        assertEquals(code, a.serverList.get(0).joincode);
        waitForMainScreen(a);
    }

    // Job 11: client profiles: new (saved from the current one or empty), switch, delete; a name is required.
    @Test
    public void createsSwitchesAndDeletesProfiles() {
        saveServers(entry("Alpha", 10333));
        ServerListActivity a = launch();
        // A blank name (one space) is refused with a toast, and no profile is made.
        newProfile(a, " ", true);
        assertEquals(a.getString(R.string.client_profile_name_required), ShadowToast.getTextOfLatestToast());

        // "Copy" is made from the current profile. It becomes the active one in the stored
        // settings and keeps the one entry.
        newProfile(a, "Copy", true);
        assertEquals("Copy", a.profileName);
        assertEquals(a.profileId, ClientPrefs.getActiveProfileId(a));
        assertEquals(1, a.serverList.size());
        // "Work" is made empty, so switching to it leaves no entries.
        newProfile(a, "Work", false);
        assertEquals("Work", a.profileName);
        assertEquals(0, a.serverList.size());

        shadowOf(a).clickMenuItem(R.id.action_profiles);
        AlertDialog profiles = latestDialog();
        // Three profiles now exist: default, Copy and Work. Item 0 is default, which still has its
        // entry.
        assertEquals(3, profiles.getListView().getAdapter().getCount());
        profiles.getListView().performItemClick(null, 0, 0);
        assertEquals("default", a.profileId);
        assertEquals(1, a.serverList.size());

        // The third profile from listProfiles is Work, as the name check confirms.
        a.selectProfile(ClientPrefs.listProfiles(a).get(2));
        assertEquals("Work", a.profileName);
        shadowOf(a).clickMenuItem(R.id.action_profiles);
        // The neutral button asks to delete the active profile (Work) and the positive button
        // confirms. The screen falls back to default, and two profiles remain.
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("default", a.profileId);
        assertEquals(2, ClientPrefs.listProfiles(a).size());
    }

    // Job 12: the web account: create, forget, log in; a wrong password is refused.
    @Test
    public void webAccountCreatesResetsAndLogsIn() {
        ServerListActivity a = launch();
        WebLoginActivity w = openWebLogin(a);
        enterLogin(w, "carol", "pw1");
        // Creating the account is asynchronous. The stored username appears once it is done.
        w.findViewById(R.id.createbearwareidbutton).performClick();
        waitFor("the account", () -> !webLogin(a, "galbemex_username").isEmpty());
        assertEquals("carol", webLogin(a, "galbemex_username"));
        // Once logged in, the screen offers the reset button.
        assertEquals(View.VISIBLE, w.findViewById(R.id.resetbearwareidbutton).getVisibility());

        // Reset forgets the login: the stored token becomes empty and the login button is shown.
        w.findViewById(R.id.resetbearwareidbutton).performClick();
        assertEquals("", webLogin(a, "galbemex_token"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.bearwareloginbutton).getVisibility());

        // The wrong password is refused with the auth-failure toast, and no token is stored.
        enterLogin(w, "carol", "wrong");
        w.findViewById(R.id.bearwareloginbutton).performClick();
        waitFor("the refusal", () -> w.getString(R.string.text_weblogin_authfailure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", webLogin(a, "galbemex_token"));

        enterLogin(w, "carol", "pw1");
        w.findViewById(R.id.bearwareloginbutton).performClick();
        // Logging in again with the password from creation stores a token under the same username.
        waitFor("the login", () -> !webLogin(a, "galbemex_token").isEmpty());
        assertEquals("carol", webLogin(a, "galbemex_username"));
    }

    // Job 13: a tap connects through the service, which logs in (sending the status with the profile's
    // gender) and joins; then the main screen opens. The connection notification shows while connected.
    @Test
    public void connectsAndOpensMainScreen() {
        saveServers(entry("Alpha", 10333));
        // The gender value 0x100 is stored in the default profile before launch, so the login
        // status sent by the service should carry that bit.
        ClientPrefs.openProfilePrefs(RuntimeEnvironment.getApplication(), "default").edit().putInt("gender", 0x100).commit();
        ServerListActivity a = launch();
        row(a, 0).performClick();
        // isConnecting is already true right after the tap, before the connection completes.
        assertTrue(a.isConnecting);
        waitForMainScreen(a);
        assertTrue(service.channelJoined);
        assertFalse(a.isConnecting);
        // The user entry may arrive later than the main screen, so the wait checks both that it
        // exists and that bit 0x100 of its status mode is set.
        waitFor("the status with the gender", () -> service.users.get(service.myUserId) != null
                && (service.users.get(service.myUserId).nStatusMode & 0x100) != 0);
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // While connected, both the connection notification and the service's foreground
        // notification exist. The service was also started by name, not only bound.
        assertNotNull(shadowOf(notifications).getNotification(TeamTalkService.CONNECTION_NOTIFICATION_ID));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(TeamTalkService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());

        // Disconnecting removes the connection notification and takes the service out of the
        // foreground.
        service.disconnectNow();
        assertNull(shadowOf(notifications).getNotification(TeamTalkService.CONNECTION_NOTIFICATION_ID));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    // Job 13 with another client profile: its session and its settings have the one key, the profile id.
    @Test
    public void profileSessionReadsItsOwnSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // The Work profile becomes active through the global "active_profile" setting, before the
        // list is created.
        String work = ClientPrefs.createProfile(app, "Work", null, false).key;
        ClientPrefs.getGlobalPrefs(app).edit().putString("active_profile", work).commit();
        // Only Work's preferences get the entry and clean_private_messaging = true; default's stay
        // untouched.
        ClientPrefs.openProfilePrefs(app, work).edit().putBoolean("clean_private_messaging", true)
                .putString(ServerListActivity.SERVERS_KEY, ServerListUtils.toXml(new Vector<>(Arrays.asList(entry("Alpha", 10333))))).commit();
        // The controller is kept so the activity can later be paused and restarted.
        ActivityController<ServerListActivity> list = Robolectric.buildActivity(ServerListActivity.class).setup();
        ServerListActivity a = list.get();
        idle();
        row(a, 0).performClick();
        waitForMainScreen(a);
        // The session is keyed by the Work profile id, and no default session exists.
        assertEquals(work, service.getSession(work).serverKey);
        assertNull(service.getSession("default"));
        // The queue's route is "wss", which the test takes as a sign that the session read Work's
        // settings.
        assertEquals("wss", service.getSession(work).taskQueue.currentRoute());
        // After a full stop and restart, the row's summary shows the online status of the session
        // that is still running.
        list.pause().stop().restart().start().resume();
        idle();
        assertEquals(a.getString(R.string.stat_online), ((TextView) row(a, 0).findViewById(R.id.server_summary)).getText().toString());
    }

    // Job 13's error path: a server that is not there ends in the connection error, and the attempt has
    // ended: the service does not connect later when the server appears.
    @Test
    public void connectFailureShowsError() {
        // Nothing answers on port 10999 when the tap happens.
        saveServers(entry("Nowhere", 10999));
        ServerListActivity a = launch();
        row(a, 0).performClick();
        waitFor("the connect to end", () -> !a.isConnecting);
        assertEquals(a.getString(R.string.err_connection), ShadowToast.getTextOfLatestToast());
        // When the attempt ends, status polling is off and no other screen has started.
        assertFalse(a.polling);
        assertNull(shadowOf(a).getNextStartedActivity());
        // This brings a server up on 10999. Twelve seconds of main-looper time then give any
        // scheduled retry the chance to run, and the test checks that flag bits 0x6000 stay clear.
        System.setProperty(StandInServer.SETTING, "127.0.0.1:10999:10999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, service.ttclient.getFlags() & 0x6000);
    }

    // Job 13's error path: a wrong password shows the server's text; the service is disconnected and does not retry.
    @Test
    public void refusedLoginShowsServerErrorAndEnds() {
        ServerEntry wrong = entry("Alpha", 10333);
        // The stored password differs from the account's, so the server refuses the login;
        // attemptEnds expects the server's own text.
        wrong.password = "wrong";
        saveServers(wrong);
        attemptEnds(launch(), "Invalid username or password");
    }

    // Job 13 with web login: the entry logs in under the name that the web login service returns.
    @Test
    public void webLoginEntryLogsInUnderWebName() {
        // An admin peer creates an account whose name matches the web account, so the login under
        // the web name can succeed.
        TeamTalk5 admin = TestHost.peer("Admin", StandInServer.ADMIN_USERNAME, StandInServer.ADMIN_PASSWORD);
        UserAccount account = new UserAccount();
        account.szUsername = "dave";
        account.uUserType = UserType.USERTYPE_DEFAULT;
        admin.doNewUserAccount(account);
        saveServers(entry("Alpha", 10333));
        ServerListActivity a = launch();
        createWebAccount(a, "dave", "secret");
        // After launch the in-memory entry is switched to the web-login marker name with an empty
        // password; the service must then use the web name.
        a.serverList.get(0).username = ServerEntryCheckListener.WEB_LOGIN_USERNAME;
        a.serverList.get(0).password = "";
        row(a, 0).performClick();
        waitForMainScreen(a);
        assertEquals("dave", service.users.get(service.myUserId).szUsername);
    }

    // Job 13 with web login, its error path: with no web login done, or a stored token that the web login
    // refuses, the attempt ends as a refused login does.
    @Test
    public void failedWebLoginEnds() {
        saveServers(entry("Alpha", 10333));
        ServerListActivity a = launch();
        // No web login has been done yet, so the attempt ends with the auth-failure text.
        a.serverList.get(0).username = ServerEntryCheckListener.WEB_LOGIN_USERNAME;
        a.serverList.get(0).password = "";
        attemptEnds(a, a.getString(R.string.text_weblogin_authfailure));

        createWebAccount(a, "dave", "secret");
        // A stored token that the web server refuses ends the attempt the same way.
        ClientPrefs.openProfilePrefs(a, a.profileId).edit().putString("galbemex_token", "stale").commit();
        // Toasts are reset because attemptEnds expects exactly one toast.
        ShadowToast.reset();
        attemptEnds(a, a.getString(R.string.text_weblogin_authfailure));
    }

    // Helpers

    private static ServerEntry entry(String name, int port) {
        // Guest credentials come from TestHost.entry; the TCP and UDP ports are both set to the
        // given port.
        ServerEntry e = TestHost.entry("guest", "guest");
        e.servername = name;
        e.tcpport = e.udpport = port;
        return e;
    }

    /**
     * Writes only to the default profile and replaces its whole list, so it must run before the
     * activity is launched.
     */
    private static void saveServers(ServerEntry... entries) {
        Context app = RuntimeEnvironment.getApplication();
        ClientPrefs.openProfilePrefs(app, "default").edit()
                .putString(ServerListActivity.SERVERS_KEY, ServerListUtils.toXml(new Vector<>(Arrays.asList(entries)))).commit();
    }

    private static ServerListActivity launch() {
        // The launcher intent matches how the system opens the list.
        ServerListActivity a = Robolectric.buildActivity(ServerListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        // The service binding must be connected before the tests tap rows or menus that need the
        // service.
        assertTrue(a.serviceBinding.connected);
        return a;
    }

    private static View row(ServerListActivity a, int position) {
        idle();
        // RecyclerView makes view holders only after layout; without it,
        // findViewHolderForAdapterPosition returns null and the helper fails with a
        // NullPointerException.
        layout(a.serverListView);
        return a.serverListView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the row and picks the item of its menu. */
    private static void rowMenu(ServerListActivity a, int position, int itemId) {
        // performLongClick returns true only if a listener handled the press, which is what opens
        // the row menu.
        assertTrue(row(a, position).performLongClick());
        chooseItem(itemId);
        // Idling lets the chosen action's main-thread work finish before the caller checks
        // results.
        idle();
    }

    private static WebLoginActivity openWebLogin(ServerListActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_profiles);
        // The web login screen is opened from the profiles dialog's negative button.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, since Robolectric does not start it on its own.
        return Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
    }

    private static void enterLogin(WebLoginActivity w, String username, String password) {
        ((EditText) w.findViewById(R.id.bearwareidedit)).setText(username);
        ((EditText) w.findViewById(R.id.bearwarepasswdedit)).setText(password);
    }

    private static void createWebAccount(ServerListActivity a, String username, String password) {
        WebLoginActivity w = openWebLogin(a);
        enterLogin(w, username, password);
        w.findViewById(R.id.createbearwareidbutton).performClick();
        // The account is ready once the active profile holds a non-empty token.
        waitFor("the login", () -> !webLogin(a, "galbemex_token").isEmpty());
    }

    private static String webLogin(ServerListActivity a, String key) {
        // Reads from the active profile's preferences and returns "" when the key is missing.
        return ClientPrefs.openProfilePrefs(a, a.profileId).getString(key, "");
    }

    private static void newProfile(ServerListActivity a, String name, boolean copyCurrent) {
        shadowOf(a).clickMenuItem(R.id.action_profiles);
        AlertDialog profiles = latestDialog();
        // The profiles dialog's positive button asks for a new profile. The assertNotSame check
        // makes sure a second dialog really opened before its fields are filled.
        press(profiles, DialogInterface.BUTTON_POSITIVE);
        AlertDialog ask = latestDialog();
        assertNotSame(profiles, ask);
        find(ask.getWindow().getDecorView(), EditText.class).setText(name);
        // The checkbox decides whether the new profile copies the current one's settings or starts
        // empty.
        find(ask.getWindow().getDecorView(), CheckBox.class).setChecked(copyCurrent);
        press(ask, DialogInterface.BUTTON_POSITIVE);
    }

    /** A tap on the entry: the attempt ends with this text, shown once; no retry, no main screen. */
    private void attemptEnds(ServerListActivity a, String text) {
        row(a, 0).performClick();
        // Waits for the attempt to end, then expects that one toast holds the given text.
        waitFor("the attempt to end", () -> !a.isConnecting);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Twelve seconds of main-looper time let any retry or later toast come due. The count of
        // one toast and the clear flag bits 0x6000 show that the attempt did not start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, service.ttclient.getFlags() & 0x6000);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void waitForMainScreen(ServerListActivity a) {
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes each intent it returns, so the intent has to be kept at the moment it is found.
        Intent[] started = new Intent[1];
        waitFor("the main screen", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
