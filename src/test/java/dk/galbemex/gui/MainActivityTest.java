/*
 * Tests the main screen's jobs on a live connection set up by the inherited start and peer
 * helpers. The jobs covered are permission requests, the channel tree and its screen-reader
 * actions, password and operator prompts, channel create, edit and remove, and user selection and
 * moves. They also include chat, transmit and voice activation, the speaker and volume sliders,
 * status, voice effects, the preferences menu and the status line. Tests act through clicks,
 * accessibility actions and menu actions, then wait until the service's own records of the server
 * (its channels, users and joined channel) match. Effect state is reset to an IntBox of 1 before
 * each test, and a shadow for AudioRecord.Builder refuses the microphone until RECORD_AUDIO is
 * granted.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;
import static testing.mrido1.gui.TestHost.chooseItem;
import static testing.mrido1.gui.TestHost.clipboard;
import static testing.mrido1.gui.TestHost.find;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.layout;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.press;
import static testing.mrido1.gui.TestHost.waitFor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.AudioBlock;
import dk.galbemex.Channel;
import dk.galbemex.ChannelType;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.listeners.ServerListUtils;
import app.messaging.EffectsProcessor;
import app.messaging.IntBox;
import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * The main screen's jobs, each on a connection to the stand-in server (StandInHost plays the host).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInHost {
    /** 40 ms of a 16-bit tone at 48 kHz, the size of one capture block. */
    private static final byte[] TONE = new byte[1920 * 2];

    static {
        // Each 16-bit sample is a sine of amplitude 8000 with a period of 96 samples (500 Hz at 48
        // kHz), stored low byte first. For example, sample 24 is a quarter period, so s is 8000 =
        // 0x1F40, written as 0x40 then 0x1F.
        for (int i = 0; i < TONE.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI / 96));
            TONE[2 * i] = (byte) s;
            TONE[2 * i + 1] = (byte) (s >> 8);
        }
    }

    @Before
    public void setUp() {
        // The state field is static and the voice-effect test moves it to 4, so each test starts
        // again from 1.
        EffectsProcessor.state = new IntBox(1);
    }

    /**
     * Makes a permanent channel under the given client's root. The returned object is the one
     * passed to doMakeChannel; tests that need the server's channel look it up with
     * serviceChannel.
     */
    private static Channel channel(TeamTalkBase admin, String name, String password, String opPassword) {
        Channel channel = new Channel(true, true);
        channel.nParentID = admin.getRootChannelID();
        channel.szName = name;
        channel.szPassword = password;
        channel.szOpPassword = opPassword;
        channel.uChannelType = ChannelType.CHANNEL_PERMANENT;
        admin.doMakeChannel(channel);
        return channel;
    }

    /**
     * A linear search of the service's channel map by name. It returns null until the service
     * knows the channel, so the waits compare it with null.
     */
    private Channel serviceChannel(String name) {
        for (Channel channel : service.channels.values()) {
            if (name.equals(channel.szName)) {
                return channel;
            }
        }
        return null;
    }

    // The main screen asks for the runtime permissions one at a time; grants reach the running service at once:
    // the microphone type and the capture of a Talk pressed before, the calls, SCO and the headset.
    @Test
    @Config(shadows = RefusingMicrophone.class)
    public void asksForPermissionsOneAtATimeAndGrantsTakeEffectAtOnce() {
        // The requested flags and the pending queue are static, so they are reset to let this test
        // see every request, whatever ran before.
        for (AppPermission permission : AppPermission.values()) {
            permission.requested = false;
        }
        AppPermission.pendingRequests.clear();
        // A headset proxy is set so the Bluetooth grant can turn SCO on with a headset.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                Shadow.newInstanceOf(BluetoothHeadset.class));
        MainActivity activity = start("guest", "guest");
        assertFalse(service.bluetoothSco.enabled);
        // Talk is pressed before any grant. The refusing shadow keeps capture stopped, and the
        // grant alone must start it and add the microphone to the foreground service type.
        activity.binding.transmitVoice.performClick();
        assertFalse(service.audioCapture.running);
        assertEquals(Manifest.permission.RECORD_AUDIO, answer(activity, true));
        assertTrue(service.audioCapture.running);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                service.getForegroundServiceType());
        assertFalse(service.phoneListenerRegistered);
        // The requests come one per answer, in this order: RECORD_AUDIO, READ_PHONE_STATE,
        // BLUETOOTH_CONNECT, POST_NOTIFICATIONS. Refusing the last one leaves no further request.
        assertEquals(Manifest.permission.READ_PHONE_STATE, answer(activity, true));
        assertTrue(service.phoneListenerRegistered);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, answer(activity, true));
        assertTrue(service.bluetoothSco.enabled);
        assertNotNull(service.bluetoothSco.headset);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, answer(activity, false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Without the permission to record, the system refuses the app's microphone, as a device does. */
    @Implements(AudioRecord.Builder.class)
    public static class RefusingMicrophone {
        /**
         * The real builder behind this shadow; its own build is reached through the reflector
         * below.
         */
        @RealObject
        private AudioRecord.Builder builder;

        @Implementation
        protected AudioRecord build() {
            // Throws when the app lacks RECORD_AUDIO. Once it is granted, the @Direct reflector
            // calls the real build and skips this shadow, so the call does not come back here.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new UnsupportedOperationException("Cannot create AudioRecord");
            }
            return reflector(BuilderReflector.class, builder).build();
        }

        @ForType(AudioRecord.Builder.class)
        interface BuilderReflector {
            @Direct
            AudioRecord build();
        }
    }

    /** Answers the system's permission dialog as the user would; the permission it asked for. */
    private static String answer(MainActivity activity, boolean grant) {
        // A permission request shows up as an activity started for a result, with the names in the
        // REQUEST_PERMISSIONS_NAMES extra.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            // The grant is applied to the application before the result is delivered, so
            // checkSelfPermission already sees it when the app handles the result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The results array holds one value, so this answers a request for a single permission and
        // returns that one name.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        return names[0];
    }

    // Job 14: the channel tree, join, leave, and the rows' screen-reader actions

    @Test
    public void channelTreeJoinLeaveAndScreenReaderActions() {
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        channel(admin, "Lobby", "", "");
        MainActivity activity = start("guest", "guest");
        // The adapter is refreshed on each poll, so the rows follow the latest state of the
        // server.
        waitFor("Lobby and Admin in the tree", () -> {
            activity.channelList.notifyDataSetChanged();
            return row(activity, "Lobby") >= 0 && row(activity, "Admin") >= 0;
        });
        ListView list = activity.findViewById(R.id.listChannels);
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertNotNull(list);

        int lobby = row(activity, "Lobby");
        View lobbyRow = activity.channelList.getView(lobby, null, list);
        // Set on the service's entry before the join, so the joined channel is stored for this
        // profile.
        service.serverEntry.rememberLastChannel = true;
        assertTrue(lobbyRow.performAccessibilityAction(R.id.action_acc_join, null));
        waitFor("joined Lobby", () -> service.joinedChannel != null && "Lobby".equals(service.joinedChannel.szName));
        assertEquals("Lobby", activity.currentChannelName);
        // The entry remembers its last channel: the next connect starts there.
        ServerEntry next = TestHost.entry("guest", "guest");
        next.rememberLastChannel = true;
        // A new entry for the same profile, with rememberLastChannel on, gets the stored channel
        // as the path "/Lobby/".
        ClientPrefs.restoreLastChannel(activity, service.profileId, next);
        assertEquals("/Lobby/", next.channel);

        // In Lobby the tree shows the way up to the root; Admin stays in the root.
        activity.channelList.notifyDataSetChanged();
        // Row 0 must have view type 0. The click on it comes before the search for Admin, who is
        // in the root and not in Lobby.
        assertEquals(0, activity.channelList.getItemViewType(0));
        activity.channelList.onItemClick(list, null, 0, 0);
        int adminRow = row(activity, "Admin");
        View userRow = activity.channelList.getView(adminRow, null, list);
        assertTrue(userRow.performAccessibilityAction(R.id.action_acc_select_user, null));
        // Selecting from the row adds Admin's user id to the activity's selected users.
        assertTrue(activity.selectedUsers.contains(admin.getMyUserID()));
        // The row's "User properties" opens Admin's properties sheet.
        assertTrue(userRow.performAccessibilityAction(R.id.action_acc_edit_user, null));
        waitFor("Admin's properties", () -> shown(activity, "user_prop_bs") != null);
        // The sheet is found by the fragment tag user_prop_bs and must carry Admin's id as its
        // userid argument.
        assertEquals(admin.getMyUserID(), shown(activity, "user_prop_bs").getArguments().getInt("userid"));
        // The row's menu holds it too.
        ((DialogFragment) shown(activity, "user_prop_bs")).dismiss();
        // Running the pending transactions removes the dismissed sheet at once, so the next wait
        // sees the sheet the menu opens and not the old one.
        fragments.executePendingTransactions();
        activity.channelList.showMenu(userRow, adminRow);
        chooseItem(R.id.action_edituser);
        waitFor("Admin's properties from the menu", () -> shown(activity, "user_prop_bs") != null);

        assertTrue(activity.performMenuAction(R.id.action_leavechannel));
        // The wait takes a channel id of 0 as having left Lobby.
        waitFor("left Lobby", () -> service.ttclient.getMyChannelID() == 0);
    }

    // Job 14 error path: a channel with a password asks for it, and a wrong one is refused

    @Test
    public void joinWithPasswordAndWrongPassword() {
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        channel(admin, "Secret", "pw", "");
        MainActivity activity = start("guest", "guest");
        waitFor("Secret in the tree", () -> serviceChannel("Secret") != null);

        act(activity, "Secret", R.id.action_acc_join);
        waitFor("the password prompt", () -> activity.dialogHelper != null && activity.dialogHelper.isShowing());
        EditText password = find(activity.dialogHelper.getWindow().getDecorView(), EditText.class);
        // The first prompt is kept so that the wait below can tell a new prompt from it by
        // identity.
        AlertDialog first = activity.dialogHelper;
        // With no password known, the prompt comes first and tells of no refusal.
        TextView message = first.findViewById(android.R.id.message);
        // The message view is absent or hidden on the first prompt.
        assertTrue(message == null || !message.isShown());
        password.setText("wrong");
        press(first, DialogInterface.BUTTON_POSITIVE);
        // A wrong password must bring a new prompt and must not join Secret.
        waitFor("the prompt again", () -> activity.dialogHelper != first && activity.dialogHelper.isShowing());
        assertFalse("Secret".equals(service.joinedChannel != null ? service.joinedChannel.szName : null));

        EditText again = find(activity.dialogHelper.getWindow().getDecorView(), EditText.class);
        again.setText("pw");
        press(activity.dialogHelper, DialogInterface.BUTTON_POSITIVE);
        waitFor("joined Secret", () -> service.joinedChannel != null && "Secret".equals(service.joinedChannel.szName));
        // The service records the password the join used; it must be the one typed into the second
        // prompt.
        assertEquals("pw", service.lastChannelPassword);
    }

    // Job 15: create, edit and remove a channel

    @Test
    public void createEditRemoveChannel() {
        MainActivity activity = start("admin", "admin");
        assertTrue(activity.performMenuAction(R.id.action_newchannel));
        // The wait needs the sheet's channel as well as the sheet, since the save below works on
        // that channel.
        waitFor("the channel sheet", () -> sheet(activity) != null && sheet(activity).channel != null);
        ChannelPropertiesBottomSheet create = sheet(activity);
        // A sheet opened from New channel carries channel id 0.
        assertEquals(0, create.channelId);
        create.channelNameEdit.setText("Made here");
        create.saveButton.performClick();
        waitFor("the new channel", () -> serviceChannel("Made here") != null);

        // The create sheet must be gone before the edit action, so that sheet() returns the edit
        // sheet.
        create.dismiss();
        waitFor("the sheet closed", () -> sheet(activity) == null);
        act(activity, "Made here", R.id.action_acc_edit_channel);
        waitFor("the edit sheet", () -> sheet(activity) != null && sheet(activity).channel != null);
        ChannelPropertiesBottomSheet edit = sheet(activity);
        edit.channelTopicEdit.setText("New topic");
        edit.saveButton.performClick();
        waitFor("the topic", () -> "New topic".equals(serviceChannel("Made here").szTopic));
        edit.dismiss();

        act(activity, "Made here", R.id.action_acc_remove_channel);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the channel removed", () -> serviceChannel("Made here") == null);
    }

    /**
     * Channel property sheets are found by the fragment tag channel_prop.
     */
    private static ChannelPropertiesBottomSheet sheet(MainActivity activity) {
        return shown(activity, "channel_prop");
    }

    // Job 16: select users, move them, operator on with the operator password

    @Test
    public void selectAndMoveUsers() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        TeamTalk5 carol = peer("Carol", "guest", "guest");
        MainActivity activity = start("admin", "admin");
        // The admin's own connection makes Room.
        channel(service.ttclient, "Room", "", "");
        waitFor("Room", () -> serviceChannel("Room") != null);

        // Selecting a user from a row also turns on multi-select mode in the channel list.
        act(activity, "Bob", R.id.action_acc_select_user);
        assertTrue(activity.selectedUsers.contains(bob.getMyUserID()));
        assertTrue(activity.channelList.multiSelectMode);

        // The multi-select dialog adds Carol.
        assertTrue(activity.performMenuAction(R.id.action_select_multi_users));
        AlertDialog select = latestDialog();
        ListView names = select.getListView();
        // Clicks only the row whose text is Carol; Bob stays selected, so two users are selected
        // afterwards.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if ("Carol".equals(names.getAdapter().getItem(i).toString())) {
                names.performItemClick(names.getChildAt(i), i, i);
            }
        }
        press(select, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.selectedUsers.size());

        // Moving the selected users must bring both to Room's server id and must clear the
        // selection.
        act(activity, "Room", R.id.action_acc_move_selected);
        int room = serviceChannel("Room").nChannelID;
        waitFor("both moved", () -> service.users.get(bob.getMyUserID()).nChannelID == room
                && service.users.get(carol.getMyUserID()).nChannelID == room);
        assertTrue(activity.selectedUsers.isEmpty());

        // selectedUser is set directly, and the menu action then moves Bob to the root channel.
        activity.selectedUser = service.users.get(bob.getMyUserID());
        assertTrue(activity.performMenuAction(R.id.action_move_user_to_root));
        waitFor("Bob in the root", () -> service.users.get(bob.getMyUserID()).nChannelID == bob.getRootChannelID());
    }

    @Test
    public void operatorOnWithPassword() {
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        channel(admin, "Ops", "", "secret");
        MainActivity activity = start("guest", "guest");
        waitFor("Ops", () -> serviceChannel("Ops") != null);
        act(activity, "Ops", R.id.action_acc_join);
        waitFor("joined Ops", () -> service.joinedChannel != null && "Ops".equals(service.joinedChannel.szName));

        // A wrong password: the server's refusal is shown.
        act(activity, "Me", R.id.action_acc_op_user);
        AlertDialog wrong = latestDialog();
        find(wrong.getWindow().getDecorView(), EditText.class).setText("wrong");
        press(wrong, DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "Incorrect operator password".equals(ShadowToast.getTextOfLatestToast()));

        // The menu route with the right operator password must make this user an operator of Ops.
        assertTrue(activity.performMenuAction(R.id.action_makeop));
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("secret");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        int me = service.ttclient.getMyUserID();
        int ops = serviceChannel("Ops").nChannelID;
        waitFor("operator", () -> activity.isOperator(me, ops));
    }

    // Job 17: chat: send, list, the message menu; the empty message is not sent

    @Test
    public void chatSendListAndMessageMenu() {
        MainActivity activity = start("guest", "guest");
        activity.binding.pager.setCurrentItem(1);
        waitFor("the chat tab", () -> activity.chatSection != null && activity.chatSection.binding != null);
        MainActivity.ChatSectionFragment chat = activity.chatSection;
        // Text of spaces only is not sent: after a second of looper time no message has reached
        // the service, and the field shows an error.
        chat.binding.channelImEdittext.setText("   ");
        chat.binding.channelImSendbtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.channelMessages.isEmpty());
        assertNotNull(chat.binding.channelImEdittext.getError());

        // A sent message must appear once in the list and empty the field.
        chat.binding.channelImEdittext.setText("Hello, see example.com");
        chat.binding.channelImSendbtn.performClick();
        waitFor("the message in the list", () -> activity.listAdapter.getCount() == 1);
        assertEquals("", chat.binding.channelImEdittext.getText().toString());

        chat.binding.channelImEdittext.setText("Second");
        // The keyboard's send action sends too.
        chat.binding.channelImEdittext.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor("two messages", () -> activity.listAdapter.getCount() == 2);
        // A hardware Enter sends once, on key down.
        chat.binding.channelImEdittext.setError(null);
        chat.binding.channelImEdittext.setText("Third");
        chat.binding.channelImEdittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        chat.binding.channelImEdittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("three messages", () -> activity.listAdapter.getCount() == 3);
        assertNull(chat.binding.channelImEdittext.getError());

        ListView list = chat.binding.channelImListview;
        View first = activity.listAdapter.getView(0, null, list);
        assertTrue(first.performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals("example.com", menu.getItem(0).getTitle().toString());
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getItem(0));
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com", browse.getDataString());

        // Copy message puts the message text on the clipboard, and copy name puts the sender's
        // name.
        listener.onMenuItemClick(menu.findItem(R.id.action_copymessage));
        assertEquals("Hello, see example.com", clipboard(activity));
        listener.onMenuItemClick(menu.findItem(R.id.action_copyname));
        assertEquals("Me", clipboard(activity));

        // Delete removes only the long-pressed message, leaving 2; clear then empties the list.
        listener.onMenuItemClick(menu.findItem(R.id.action_deletemessage));
        assertEquals(2, activity.listAdapter.getCount());
        listener.onMenuItemClick(menu.findItem(R.id.action_clear));
        assertEquals(0, activity.listAdapter.getCount());
    }

    // Job 22: push-to-talk and voice activation, with the sound feedback

    @Test
    public void transmitAndVoiceActivation() {
        MainActivity activity = start("guest", "guest");
        // The first click starts transmitting, sets the label and plays the on sound; the second
        // click stops and plays the off sound.
        activity.binding.transmitVoice.performClick();
        assertTrue(service.isTransmitting());
        assertEquals(activity.getString(R.string.label_transmitting), activity.binding.transmitVoice.getText().toString());
        waitFor("the transmit sound", () -> shadowOf(activity.soundPool).wasResourcePlayed(R.raw.on));

        activity.binding.transmitVoice.performClick();
        assertFalse(service.isTransmitting());
        waitFor("the stop sound", () -> shadowOf(activity.soundPool).wasResourcePlayed(R.raw.off));

        // The switch turns voice activation on in the service, and the switch is then shown as
        // activated.
        activity.binding.voxSwitch.performClick();
        assertTrue(service.isVoiceActivated());
        waitFor("voice activation shown", () -> activity.binding.voxSwitch.isActivated());
        // Talking while voice activation is on turns it off again.
        activity.binding.transmitVoice.performClick();
        assertFalse(service.isVoiceActivated());
        assertTrue(service.isTransmitting());
    }

    // Job 23: speaker on and off, the master volume and microphone gain sliders, the read-outs

    @Test
    public void speakerOnOffAndVolumes() {
        MainActivity activity = start("guest", "guest");
        // The speaker's starting state is not fixed, so each check compares with it. The mute_all
        // sound plays when the speaker was on, and unmute_all when it was off.
        boolean before = service.isSpeakerOn();
        activity.binding.speakerBtn.performClick();
        assertEquals(!before, service.isSpeakerOn());
        assertTrue(activity.binding.vollevelText.getText().toString().endsWith("%"));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(before ? R.raw.mute_all : R.raw.unmute_all));
        activity.binding.speakerBtn.performClick();
        assertEquals(before, service.isSpeakerOn());

        // Each slider's percent is passed through ServerListUtils.toVolume to the client, and its
        // read-out shows the percent, for example 75 as "75%".
        activity.binding.masterVolSeekBar.setProgress(75);
        assertEquals(ServerListUtils.toVolume(75), service.ttclient.getSoundOutputVolume());
        assertEquals("75%", activity.binding.vollevelText.getText().toString());
        activity.binding.micGainSeekBar.setProgress(30);
        assertEquals(ServerListUtils.toVolume(30), service.ttclient.getSoundInputGainLevel());
        assertEquals("30%", activity.binding.miclevelText.getText().toString());
    }

    // Job 24: status away with a message

    @Test
    public void statusAwayWithMessage() {
        MainActivity activity = start("guest", "guest");
        assertTrue(activity.performMenuAction(R.id.action_changestatus));
        AlertDialog dialog = latestDialog();
        ((RadioGroup) dialog.findViewById(R.id.status_group)).check(R.id.rb_status_away);
        ((EditText) dialog.findViewById(R.id.status_message)).setText("Back soon");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        int me = service.ttclient.getMyUserID();
        waitFor("away", () -> {
            User user = service.users.get(me);
            return user != null && (user.nStatusMode & 3) == 1 && "Back soon".equals(user.szStatusMsg);
        });
        // The status message is also stored on the service's server entry.
        assertEquals("Back soon", service.serverEntry.statusmsg);
    }

    // Job 25: the voice effect chooser and echo/reverb; the chosen effect changes the voice that the
    // others hear and stays chosen after a restart. The host's microphone gives the same tone each read.

    @Test
    public void voiceEffectsChangeTheTransmittedVoice() {
        // From here on the microphone gives TONE on each read.
        TestHost.microphone(TONE);
        MainActivity activity = start("guest", "guest");
        TeamTalk5 peer = peer("Ear", "admin", "admin");
        activity.binding.transmitVoice.performClick();
        // With no effect chosen, the peer must hear exactly the recorded bytes.
        hear(peer, "the recorded tone as it is", voice -> Arrays.equals(TONE, voice));

        assertTrue(activity.performMenuAction(R.id.action_voice_effects));
        AlertDialog chooser = latestDialog();
        RecyclerView effects = find(chooser.getWindow().getDecorView(), RecyclerView.class);
        layout(effects);
        // Adapter position 3 in the chooser sets the state value to 4.
        effects.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(4, EffectsProcessor.state.value);
        // With the effect, the block keeps the tone's length but its bytes differ.
        hear(peer, "the tone with the effect", voice -> voice.length == TONE.length && !Arrays.equals(TONE, voice));

        // The neutral button opens the echo dialog.
        press(chooser, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog echo = latestDialog();
        ((SeekBar) echo.findViewById(R.id.sb_echo_level)).setProgress(10);
        CheckBox echoBox = echo.findViewById(R.id.chk_echo);
        // The box is flipped from whatever it was, and the stage 1 flag must follow it.
        echoBox.setChecked(!echoBox.isChecked());
        assertEquals(echoBox.isChecked(), EffectsProcessor.stage1Enabled);
        assertEquals(50, EffectsProcessor.stage1Amount);

        // Talk is stopped and the capture session must be gone before the service is destroyed.
        activity.binding.transmitVoice.performClick();
        waitFor("the capture stopped", () -> service.audioCapture.session == null);
        controller.destroy();
        // The state and effect parameters held in memory are changed before the service is bound
        // again. The values asserted afterwards must therefore come from what the service
        // restores, not from memory.
        EffectsProcessor.state = new IntBox(1);
        EffectsProcessor.setParameters(35, 50, 60, true, true);
        controller = TestHost.bindService();
        assertEquals(4, EffectsProcessor.state.value);
        // The saved echo level and switch come back too.
        assertEquals(50, EffectsProcessor.stage1Amount);
        assertEquals(echoBox.isChecked(), EffectsProcessor.stage1Enabled);
    }

    /** Waits until the peer hears this user's voice as the given test says. */
    private void hear(TeamTalk5 peer, String what, Predicate<byte[]> test) {
        // Polls the peer's audio block for this user; a missing block or missing raw audio keeps
        // the wait going.
        int me = service.ttclient.getMyUserID();
        waitFor(what, () -> {
            AudioBlock block = peer.acquireUserAudioBlock(1, me);
            return block != null && block.lpRawAudio != null && test.test(block.lpRawAudio);
        });
    }

    // The preference sections from the options menu

    @Test
    public void preferencesFromTheMenu() {
        MainActivity activity = start("guest", "guest");
        assertTrue(activity.performMenuAction(R.id.action_preferences));
        ListView sections = ((AlertDialog) latestDialog()).getListView();
        // Item 1 of the sections list must start the preferences activity on its display fragment.
        sections.performItemClick(sections.getAdapter().getView(1, null, sections), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PreferencesActivity.class.getName() + "$DisplayPreferenceFragment",
                intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    // Job 32: the status line

    @Test
    public void statusLineShowsConnectionPingAndBytes() {
        MainActivity activity = start("guest", "guest");
        // The connection line must show the online text, then the ping and byte lines their
        // labels.
        waitFor("online", () -> activity.binding.connectionstatTextview.getText().toString()
                .contains(activity.getString(R.string.stat_online)));
        waitFor("ping and bytes", () -> activity.binding.pingstatTextview.getText().toString()
                .startsWith(activity.getString(R.string.label_ping))
                && activity.binding.totalstatTextview.getText().toString().startsWith(activity.getString(R.string.label_rxtx)));
    }
}
