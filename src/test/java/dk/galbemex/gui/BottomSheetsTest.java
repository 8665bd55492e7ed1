/*
 * Exercises the main screen's bottom sheets end to end under Robolectric, with the service logged
 * in to the server run by the StandInHost base and extra users joined through TestHost.peer. Each
 * test calls open, which connects the service before MainActivity is built and waits until both
 * sides are bound. It then calls show, which fires an options-menu item and waits for the fragment
 * under its tag to have a view. The tests reach into package-visible fields of the sheets to drive
 * them and check their state. waitFor polls a condition, while idle only advances the main looper,
 * so idle is used where a test asserts that something did not change. The main controller is kept
 * so tests can pause, stop, start and resume the screen, which is how they make the sheets reload.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.answer;
import static testing.mrido1.gui.TestHost.chooseItem;
import static testing.mrido1.gui.TestHost.clipboard;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.layout;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.performAction;
import static testing.mrido1.gui.TestHost.press;
import static testing.mrido1.gui.TestHost.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.ServerProperties;
import dk.galbemex.TeamTalk5;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.ClientPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.listeners.ServerListUtils;
import app.messaging.ServerSession;
import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * The bottom sheets of the main screen (jobs 26-31), each shown on MainActivity while the service
 * is connected to the stand-in server (StandInHost plays the host).
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest extends StandInHost {
    /**
     * Set by open and null before it; tests cycle the activity's lifecycle through it to make
     * sheets refresh or close on resume.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs every task posted to the paused main looper that falls due within the given time, so
     * idle(0) runs only what is already due; waitFor cannot prove that nothing happens, so these
     * fixed waits back the "still the same" assertions.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** As start, keeping the main screen's controller to stop and start it again. */
    private MainActivity open(String username, String password) {
        // The service must be logged in before the activity starts, so the screen binds to a live
        // session rather than an empty one.
        TestHost.connect(service, username, password);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Both checks are needed: the activity must hold the service and the service must point
        // back at this very activity, otherwise later assertions on service.mainActivity state
        // could refer to a stale screen.
        waitFor("the service bound", () -> activity.getService() != null && service.mainActivity == activity);
        return activity;
    }

    /** Opens the sheet with the item of the main screen's options menu. */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T show(MainActivity activity, int action, String tag) {
        // A PopupMenu gives a real, empty Menu for onCreateOptionsMenu to inflate into, so items
        // are found by id exactly as the activity builds them, without an action bar.
        Menu menu = new PopupMenu(activity, activity.binding.getRoot()).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Fails the test if the activity does not claim the item, since onOptionsItemSelected
        // returns false for ids it does not handle.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(action)));
        // The fragment is looked up twice per poll; it must exist and have its view, because
        // callers read fields that the sheet fills while its view is created.
        waitFor("the sheet " + tag, () -> shown(activity, tag) != null && shown(activity, tag).getView() != null);
        // Unchecked cast: the caller's target type must match the fragment class registered under
        // the tag, or the assignment at the call site throws ClassCastException.
        return (T) shown(activity, tag);
    }

    /**
     * Scans the view's accessibility actions for one whose label text matches; String.valueOf
     * keeps an action without a label from throwing.
     */
    private static boolean hasAction(View view, String label) {
        for (AccessibilityNodeInfo.AccessibilityAction action : view.createAccessibilityNodeInfo().getActionList()) {
            if (label.equals(String.valueOf(action.getLabel()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search of the sheet's user list by nickname, giving the first match or -1; the index
     * doubles as the adapter position, since the tests build rows from the same list.
     */
    private static int rowOf(OnlineUsersBottomSheet sheet, String nickname) {
        for (int i = 0; i < sheet.users.size(); i++) {
            if (nickname.equals(sheet.users.get(i).szNickname)) {
                return i;
            }
        }
        return -1;
    }

    // Job 26: online users: list, move, properties, kick, ban, operator

    @Test
    public void onlineUsersKickBanOperatorAndProperties() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        MainActivity activity = open("admin", "admin");
        OnlineUsersBottomSheet sheet = show(activity, R.id.action_online_users, "online_users");
        waitFor("Bob in the list", () -> rowOf(sheet, "Bob") >= 0);
        // Leaving the channel sets the own channel id to 0, which is the precondition for the move
        // below to do nothing.
        service.ttclient.doLeaveChannel();
        waitFor("out of the channel", () -> service.ttclient.getMyChannelID() == 0);
        // Not in a channel: nothing is moved.
        sheet.moveToMyChannel(sheet.users.get(rowOf(sheet, "Bob")));
        // A fixed wait, because the expected outcome is that Bob's channel stays the root channel.
        idle(500);
        assertEquals(bob.getRootChannelID(), service.users.get(bob.getMyUserID()).nChannelID);
        // The sheet reports no operator right for user id 0 in the root channel.
        assertFalse(sheet.isChannelOperator(0, bob.getRootChannelID()));
        ListView list = sheet.listView;
        // A fresh row built from the adapter with no view to recycle, so its text, description and
        // accessibility actions come straight from the sheet's binding code.
        View row = sheet.adapter.getView(rowOf(sheet, "Bob"), null, list);
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString().contains("Bob"));
        assertTrue(row.getContentDescription().toString().contains("Bob"));
        // An administrator has every right: the row offers kicking and banning from the server.
        assertTrue(hasAction(row, activity.getString(R.string.action_kicksrv)));
        assertTrue(hasAction(row, activity.getString(R.string.action_bansrv)));

        // The screen-reader action makes Bob operator of his channel; the right needs no operator password.
        performAction(row, activity.getString(R.string.action_make_operator));
        // Checked through the service's own client, so the change must have gone to the server and
        // come back as an event.
        waitFor("Bob operator", () -> service.ttclient.isChannelOperator(bob.getMyUserID(), bob.getRootChannelID()));

        // A tap shows his properties.
        int position = rowOf(sheet, "Bob");
        // The position is passed as both the position and the row id.
        list.performItemClick(row, position, position);
        waitFor("the properties", () -> shown(activity, "user_prop_bs") != null);
        ((DialogFragment) shown(activity, "user_prop_bs")).dismiss();

        // A message to him, from the long press menu or the screen reader, goes over the sheet's connection.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        // chooseItem picks from the context menu that the long press has just opened.
        chooseItem(R.id.action_message);
        // getNextStartedActivity removes the intent it returns, so the second check below sees
        // only the one started by the accessibility action.
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextMessageActivity.class.getName(), message.getComponent().getClassName());
        // The message screen must open with the sheet's profile id, so it uses the same server
        // connection as the sheet.
        assertEquals(sheet.profileId, message.getStringExtra(ClientPrefs.EXTRA_PROFILE_ID));
        performAction(row, activity.getString(R.string.action_message));
        message = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(sheet.profileId, message.getStringExtra(ClientPrefs.EXTRA_PROFILE_ID));

        // The long press menu kicks him from the channel, then bans him from the server.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        chooseItem(R.id.action_kickchan);
        // Confirms the kick in its dialog; without the positive button nothing is sent.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // A channel id of 0 in the service's user map means Bob is in no channel after the kick.
        waitFor("Bob out of the channel", () -> service.users.get(bob.getMyUserID()).nChannelID == 0);

        // Bob's id is saved before the ban, so the final check still has it after he is dropped
        // from the server.
        int bobId = bob.getMyUserID();
        // The position is looked up again after the kick, and the long press reuses the row view
        // built earlier.
        position = rowOf(sheet, "Bob");
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        chooseItem(R.id.action_bansrv);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits for both the sheet's list and the service's user map, so neither copy can still
        // hold Bob.
        waitFor("Bob gone", () -> rowOf(sheet, "Bob") < 0 && !service.users.containsKey(bobId));
    }

    // Job 27: user properties: volume and reset, mute, subscription, copy IP; a user gone closes it

    @Test
    public void userPropertiesVolumeMuteSubscriptionAndCopyIp() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        MainActivity activity = open("admin", "admin");
        int bobId = bob.getMyUserID();
        OnlineUsersBottomSheet online = show(activity, R.id.action_online_users, "online_users");
        waitFor("Bob in the list", () -> rowOf(online, "Bob") >= 0);
        int position = rowOf(online, "Bob");
        // A tap on Bob's row opens his properties sheet, as in the previous test.
        online.listView.performItemClick(online.adapter.getView(position, null, online.listView), position, position);
        waitFor("the properties", () -> shown(activity, "user_prop_bs") != null && shown(activity, "user_prop_bs").getView() != null);
        View view = shown(activity, "user_prop_bs").getView();
        waitFor("the user shown", () -> ((TextView) view.findViewById(R.id.user_nickname)).getText().toString().contains("Bob"));
        // One User is reused as the output of every getUser call; getUser returns false on
        // failure, so the && skips reading stale fields.
        User user = new User();

        ((SeekBar) view.findViewById(R.id.user_vol_voiceSeekBar)).setProgress(75);
        // Slider positions go through ServerListUtils.toVolume; position 75 must arrive at the
        // client as toVolume(75), not as the raw 75.
        waitFor("louder", () -> service.ttclient.getUser(bobId, user) && user.nVolumeVoice == ServerListUtils.toVolume(75));
        view.findViewById(R.id.defVoiceVolBtn).performClick();
        // The default button must restore the volume that toVolume gives for position 50.
        waitFor("normal again", () -> service.ttclient.getUser(bobId, user) && user.nVolumeVoice == ServerListUtils.toVolume(50));

        ((SwitchCompat) view.findViewById(R.id.user_mutevoiceSwitch)).setChecked(true);
        // The wait, labelled muted, checks the bit with value 2 in the user's state as the client
        // now reports it.
        waitFor("muted", () -> service.ttclient.getUser(bobId, user) && (user.uUserState & 2) != 0);
        ((SwitchCompat) view.findViewById(R.id.user_subscribetxtmsgSwitch)).setChecked(false);
        // The wait checks that the bit with value 1 has been cleared from the local subscriptions.
        waitFor("unsubscribed", () -> service.ttclient.getUser(bobId, user) && (user.uLocalSubscriptions & 1) == 0);

        view.findViewById(R.id.btn_copy_ip).performClick();
        // user still holds Bob's record from the last successful getUser, so its address is what
        // the copy button must have put on the clipboard.
        assertEquals(user.szIPAddress, clipboard(activity));

        // Bob leaves; when the screen comes back the sheet closes.
        bob.disconnect();
        waitFor("Bob logged out", () -> !service.users.containsKey(bobId));
        // Stopping and restarting the screen, after Bob has left, is what makes the sheet notice
        // he is gone and dismiss itself.
        main.pause().stop();
        main.start().resume();
        waitFor("the sheet closed", () -> shown(activity, "user_prop_bs") == null);
    }

    // Job 28: banned users: list, unban; without the right the list stays empty

    @Test
    public void bannedUsersListAndUnban() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        TeamTalk5 ann = peer("Ann", "guest", "guest");
        TeamTalk5 boss = peer("Boss", "admin", "admin");
        // The server lists the bans as made; the sheet sorts them by their row text (address first).
        User a = new User(), b = new User();
        // The addresses are read through the admin peer, which sees every user's address.
        boss.getUser(ann.getMyUserID(), a);
        boss.getUser(bob.getMyUserID(), b);
        // The bans are made in descending address order: if Ann's address compares greater she is
        // banned first, then Bob, so row 0 must show Bob's address. This holds only if the sheet
        // sorts rather than keeping the server's order.
        boolean annLast = a.szIPAddress.compareTo(b.szIPAddress) > 0;
        // Channel argument 0 here, unlike the channel ban made in the next test.
        boss.doBanUser((annLast ? ann : bob).getMyUserID(), 0);
        boss.doBanUser((annLast ? bob : ann).getMyUserID(), 0);
        MainActivity activity = open("admin", "admin");
        BannedUsersBottomSheet sheet = show(activity, R.id.action_banned_users, "banned_users");
        // Waits for both bans to arrive from the server's listing.
        waitFor("the bans", () -> sheet.bannedUsers.size() == 2);
        assertEquals((annLast ? b : a).szIPAddress, sheet.bannedUsers.get(0).szIPAddress);
        View row = sheet.adapter.getView(0, null, sheet.listView);
        // Both peers logged in with the guest account, so the row's first line shows that name.
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString().contains("guest"));
        // The second line shows the ban type as an address ban.
        assertEquals(activity.getString(R.string.ban_type_ip), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Tapping a row asks for confirmation, and only the positive button unbans.
        row.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("one ban left", () -> sheet.bannedUsers.size() == 1);
        // The listing asked again finds the other ban alone.
        sheet.refreshBans();
        idle(1000);
        // The ban that remains is the one not at row 0 before.
        assertEquals((annLast ? a : b).szIPAddress, sheet.bannedUsers.get(0).szIPAddress);
        sheet.getView().findViewById(R.id.btn_close).performClick();
        waitFor("closed", () -> shown(activity, "banned_users") == null);
    }

    @Test
    public void bannedUsersOfAChannelNeedTheRight() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        TeamTalk5 boss = peer("Boss", "admin", "admin");
        // The admin bans Bob from the root channel, so there is something a guest could be shown.
        boss.doBanUser(bob.getMyUserID(), boss.getRootChannelID());
        // The screen logs in as guest, an account the test assumes lacks the right to list bans.
        MainActivity activity = open("guest", "guest");
        // As the channel row's screen-reader action opens it.
        activity.selectedChannel = service.channels.get(service.ttclient.getRootChannelID());
        assertTrue(activity.performMenuAction(R.id.action_channel_banned_users));
        // The sheet is looked up by tag here, since it is opened through performMenuAction rather
        // than show.
        waitFor("the sheet", () -> shown(activity, "banned_users") != null && shown(activity, "banned_users").getView() != null);
        BannedUsersBottomSheet sheet = shown(activity, "banned_users");
        // After a second's wait the list is still empty, and the empty text names the channel
        // case.
        idle(1000);
        assertTrue(sheet.bannedUsers.isEmpty());
        assertEquals(activity.getString(R.string.banned_users_empty_channel), sheet.emptyView.getText().toString());
        // The title carries the selected channel's name.
        assertEquals(activity.getString(R.string.banned_users_channel_title, activity.selectedChannel.szName),
                ((TextView) sheet.getView().findViewById(R.id.banned_users_title)).getText().toString());
    }

    // Job 29: server properties: view, edit, log events, save; a bad number is not sent

    @Test
    public void serverPropertiesEditLogEventsAndSave() {
        MainActivity activity = open("admin", "admin");
        ServerPropertiesBottomSheet sheet = show(activity, R.id.action_server_properties, "server_prop");
        View view = sheet.getView();
        EditText name = view.findViewById(R.id.server_name);
        // The field is filled only after the server's properties have arrived, so the wait keys on
        // the server's name.
        waitFor("the properties", () -> "Stand-in server".equals(name.getText().toString()));
        name.setText("Renamed");
        EditText port = view.findViewById(R.id.tcp_port);
        // The valid port is kept so it can be restored before the real save.
        String tcpPort = port.getText().toString();
        port.setText("many");
        // Saving with a port that is not a number must send nothing: the server keeps its name and
        // the sheet stays open.
        view.findViewById(R.id.btn_save_top).performClick();
        idle(500);
        ServerProperties properties = new ServerProperties();
        service.ttclient.getServerProperties(properties);
        assertEquals("Stand-in server", properties.szServerName);
        assertNotNull(shown(activity, "server_prop"));
        // Restoring the port is what lets the later save pass its number check.
        port.setText(tcpPort);
        ((EditText) view.findViewById(R.id.max_users)).setText("50");

        view.findViewById(R.id.server_log_events_btn).performClick();
        AlertDialog picker = latestDialog();
        ListView events = picker.getListView();
        // Tapping the first entry of the multi-choice picker toggles the first event; the positive
        // button then writes the choice into logEventMask.
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The first entry corresponds to bit value 1 of the mask.
        assertEquals(1, sheet.logEventMask & 1);
        // The summary counts the set bits against the number of known events; for example, a mask
        // of 0b101 reads as 2 selected out of logEvents.length.
        assertEquals(activity.getString(R.string.server_prop_log_events_selected, Integer.bitCount(sheet.logEventMask),
                        ServerPropertiesBottomSheet.logEvents.length),
                ((TextView) view.findViewById(R.id.server_log_events_summary)).getText().toString());

        // This save button sends the edits and, once it succeeds, closes the sheet.
        view.findViewById(R.id.save_server_prop_btn).performClick();
        // The properties are read back from the client until the server has applied the new name;
        // max users and the log bit arrive in the same update.
        waitFor("saved", () -> service.ttclient.getServerProperties(properties) && "Renamed".equals(properties.szServerName));
        assertEquals(50, properties.nMaxUsers);
        assertEquals(1, properties.uServerLogEvents & 1);
        waitFor("closed", () -> shown(activity, "server_prop") == null);
    }

    // Job 30: user accounts: list, sort, add with the editor (a name is needed), export, delete

    @Test
    public void userAccountsAddExportAndDelete() {
        MainActivity activity = open("admin", "admin");
        UserAccountsBottomSheet sheet = show(activity, R.id.action_user_accounts, "user_accounts");
        ListView list = sheet.getView().findViewById(R.id.user_accounts_list);
        // The server starts with two accounts, admin and guest.
        waitFor("admin and guest", () -> list.getAdapter().getCount() == 2);
        // Every view of the sheet gets room: the drag handle, Sort, Add and the list.
        layout(sheet.getView());
        for (int id : new int[] {R.id.drag_handle, R.id.btn_sort_user_accounts, R.id.add_user_account_btn, R.id.user_accounts_list}) {
            assertTrue(sheet.getView().findViewById(id).getHeight() > 0);
        }

        // Sorted by user type: the default user before the administrator.
        sheet.getView().findViewById(R.id.btn_sort_user_accounts).performClick();
        AlertDialog sort = latestDialog();
        ListView fields = sort.getListView();
        // The second sort choice orders by user type, putting guest, the default user, before
        // admin.
        fields.performItemClick(fields.getAdapter().getView(1, null, fields), 1, 1);
        assertEquals("guest", ((UserAccount) list.getAdapter().getItem(0)).szUsername);

        // Add carol with the account editor.
        sheet.getView().findViewById(R.id.add_user_account_btn).performClick();
        // Add does not edit in place; it starts the account editor, whose intent is reused so the
        // editor gets the same extras.
        Intent editorIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAccountEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        UserAccountEditorActivity editor = Robolectric.buildActivity(UserAccountEditorActivity.class, editorIntent).setup().get();
        Spinner channels = editor.findViewById(R.id.account_init_chan_spinner);
        // A filled channel spinner shows that the editor has bound to the service and loaded the
        // channels.
        waitFor("the editor bound", () -> channels.getAdapter().getCount() > 0);
        // Without a name it asks first.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_account));
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        // The negative answer keeps the editor open for the name to be entered.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.account_username)).setText("carol");
        ((EditText) editor.findViewById(R.id.account_password)).setText("secret");
        ((EditText) editor.findViewById(R.id.account_note)).setText("New here");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_account));
        // With a name the save goes through and the editor finishes.
        assertTrue(editor.isFinishing());

        // Back on the main screen the sheet lists the accounts again.
        main.pause().stop();
        main.start().resume();
        waitFor("carol listed", () -> list.getAdapter().getCount() == 3);
        // Carol's index is found by scanning all three rows, because sorting decides where she
        // lands.
        int carol = -1;
        for (int i = 0; i < 3; i++) {
            if ("carol".equals(((UserAccount) list.getAdapter().getItem(i)).szUsername)) {
                carol = i;
            }
        }
        View row = list.getAdapter().getView(carol, null, list);
        // The account note goes into the row's content description for screen readers.
        assertTrue(row.getContentDescription().toString().contains("New here"));

        // Export her login as a file.
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        Uri target = Uri.parse("content://test/carol.tt");
        // The shadow content resolver sends writes for this URI into the byte buffer, so the
        // exported file can be read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, exported);
        performAction(row, activity.getString(R.string.action_generate_user_tt_file));
        // answer hands the URI to the pending document picker as its result, which starts the
        // export.
        answer(activity, target);
        assertTrue(exported.toString().contains("carol"));

        // Delete her, with the confirmation.
        performAction(row, activity.getString(R.string.action_delete_user_account));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Running only the tasks already due shows that the row goes at once, without a round
        // trip.
        idle(0);
        assertEquals(2, list.getAdapter().getCount());
        main.pause().stop();
        main.start().resume();
        waitFor("the list again", () -> list.getAdapter().getCount() == 2);
        // After the reload and a further wait, the count must stay at 2, so the deleted account
        // does not come back from the server.
        idle(500);
        assertEquals(2, list.getAdapter().getCount());
    }

    // Job 31: conversation recording: start, stop; recordings: play, share, delete

    @Test
    public void recordConversationThenPlayShareDelete() {
        // Recording needs mounted external storage for its default folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = open("admin", "admin");
        ConversationRecordingBottomSheet sheet = show(activity, R.id.action_record_conversation, "conversation_recording");
        // The sheet talks to the service through its own connection, which must be bound before
        // the toggle works.
        waitFor("the service", () -> sheet.serviceConnection.connected);
        ServerSession session = service.getProfileSession(activity.profileId);
        // Default settings: one mixed file, with the voice stream included.
        assertTrue(sheet.singleFileCheckBox.isChecked());
        assertTrue(sheet.voiceStreamCheckBox.isChecked());

        sheet.toggleButton.performClick();
        assertTrue(session.recording);
        assertTrue(sheet.statusView.getText().toString().endsWith(".wav"));
        // The session's nickname field holds the recording's file path.
        File recording = new File(session.nickname);
        // More than 44 bytes means audio data past the standard 44-byte WAV header.
        waitFor("sound in the file", () -> recording.length() > 44);
        sheet.toggleButton.performClick();
        assertFalse(session.recording);
        // Stopping reports through a toast.
        assertEquals(activity.getString(R.string.recording_stopped), ShadowToast.getTextOfLatestToast());

        sheet.getView().findViewById(R.id.recording_manage).performClick();
        waitFor("the recordings", () -> shown(activity, "recording_files") != null
                && shown(activity, "recording_files").getView() != null);
        RecordingFilesBottomSheet files = shown(activity, "recording_files");
        assertEquals(1, files.recordings.size());
        File file = files.recordings.get(0);
        // The files sheet lists exactly the file just recorded.
        assertEquals(recording, file);

        // ShadowMediaPlayer only plays sources it has been told about; here the file gets a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView rows = files.getView().findViewById(R.id.recording_files_list);
        // The RecyclerView needs a layout pass before it creates view holders, otherwise
        // findViewHolderForAdapterPosition returns null.
        layout(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // A tap starts playback, which the sheet marks by setting currentFile.
        waitFor("playing", () -> file.equals(files.currentFile));

        performAction(row, activity.getString(R.string.recording_action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        performAction(row, activity.getString(R.string.recording_action_delete));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Running only the tasks already due shows that the file and its row go at once after
        // confirmation.
        idle(0);
        assertFalse(file.exists());
        assertTrue(files.recordings.isEmpty());
    }

    @Test
    public void recordingSettingsFailuresAndOneFilePerUser() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        MainActivity activity = open("admin", "admin");
        ConversationRecordingBottomSheet sheet = show(activity, R.id.action_record_conversation, "conversation_recording");
        waitFor("the service", () -> sheet.serviceConnection.connected);
        ServerSession session = service.getProfileSession(activity.profileId);
        SharedPreferences prefs = ClientPrefs.openProfilePrefs(activity, activity.profileId);

        // No file mode: nothing is saved.
        sheet.singleFileCheckBox.setChecked(false);
        assertEquals(activity.getString(R.string.recording_settings_incomplete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("conversation_recording_mode", 1));
        sheet.separateFilesCheckBox.setChecked(true);
        // Choosing separate files instead saves mode 2.
        assertEquals(2, prefs.getInt("conversation_recording_mode", 1));

        // A folder picked on the shared storage becomes the recordings' place; reset forgets it.
        sheet.getView().findViewById(R.id.recording_browse).performClick();
        // The tree URI names the folder Talks on the primary volume of the external storage
        // documents provider; the sheet turns it into the matching path under the external storage
        // directory.
        answer(activity, DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Talks"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Talks").getAbsolutePath(),
                prefs.getString("conversation_recording_folder_path", ""));
        sheet.getView().findViewById(R.id.recording_reset_location).performClick();
        // Reset removes the key entirely rather than storing an empty path.
        assertNull(prefs.getString("conversation_recording_folder_path", null));

        // The second format is one the client cannot write as one file here: the start fails.
        sheet.singleFileCheckBox.setChecked(true);
        sheet.formatSpinner.setSelection(1);
        sheet.toggleButton.performClick();
        assertEquals(activity.getString(R.string.recording_start_failed), ShadowToast.getTextOfLatestToast());
        // After a failed start the session is not recording and the button still offers to start.
        assertFalse(session.recording);
        assertEquals(activity.getString(R.string.action_start_recording), sheet.toggleButton.getText().toString());

        // Separate files with the first format is a valid setup, so this start succeeds.
        sheet.singleFileCheckBox.setChecked(false);
        sheet.formatSpinner.setSelection(0);
        sheet.toggleButton.performClick();
        assertTrue(session.recording);

        // Bob and I talk: each voice goes to its own file in the recordings folder.
        bob.enableVoiceTransmission(true);
        service.enableVoiceTransmission(true);
        // The session's password field holds the recordings folder here.
        File folder = new File(session.password);
        // Each speaker's file is named after their nickname and user id; the service's own file
        // uses the name Me.
        File bobs = new File(folder, "Bob-" + bob.getMyUserID() + ".wav");
        File mine = new File(folder, "Me-" + service.ttclient.getMyUserID() + ".wav");
        waitFor("both voices recorded", () -> bobs.length() > 44 && mine.length() > 44);
        sheet.toggleButton.performClick();
        assertFalse(session.recording);
        // The length is unchanged after a further second, which shows that writing stopped with
        // the toggle.
        long length = bobs.length();
        idle(1000);
        assertEquals(length, bobs.length());

        sheet.getView().findViewById(R.id.recording_manage).performClick();
        waitFor("the recordings", () -> shown(activity, "recording_files") != null
                && shown(activity, "recording_files").getView() != null);
        RecordingFilesBottomSheet files = shown(activity, "recording_files");
        // Both per-user files show up in the files sheet, and nothing else.
        assertEquals(2, files.recordings.size());
        assertTrue(files.recordings.contains(bobs) && files.recordings.contains(mine));
    }
}
