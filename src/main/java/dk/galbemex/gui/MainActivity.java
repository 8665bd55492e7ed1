/*
 * Binds TeamTalkService in onStart and unbinds it in onStop. onServiceConnected then makes this
 * screen the service's main activity, registers it for thirteen kinds of session events and fills
 * every tab and control from the service's state. Most user and channel events trigger one
 * coalesced channel refresh. Chat and media events refresh only the tab that is shown and
 * otherwise mark that tab as pending. Menu and row actions all go through performMenuAction, which
 * works on selectedChannel, selectedUser and selectedUsers. A join stores its command id, so that
 * onCmdError can ask for the password and onCmdUserJoinedChannel can remember it.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.Channel;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.UserRight;
import dk.galbemex.UserType;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.data.FileListState;
import dk.galbemex.data.ItemComparator;
import dk.galbemex.data.MessageAdapter;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.gui.databinding.ActivityMainBinding;
import dk.galbemex.gui.databinding.FragmentMainChannelsBinding;
import dk.galbemex.gui.databinding.FragmentMainChatBinding;
import dk.galbemex.gui.databinding.FragmentMainMediaBinding;
import dk.galbemex.gui.databinding.FragmentMainPrivateMessagesBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import app.listeners.AccessibilityDelegate;
import app.listeners.ChannelListFragment;
import app.listeners.ChannelOpClickListener;
import app.listeners.ClickListener;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.DialogActionListener;
import app.listeners.DialogClickHandler;
import app.listeners.EditorActionHandler;
import app.listeners.FeedbackVoiceAdapter;
import app.listeners.FileUploadTask;
import app.listeners.MainActivityRunnable;
import app.listeners.MainDialogClickListener;
import app.listeners.MediaAdapter;
import app.listeners.MultiChoiceListener;
import app.listeners.PreferenceSectionClickListener;
import app.listeners.PrivateMessageThreadAdapter;
import app.listeners.SectionViewTracker;
import app.listeners.ServerListUtils;
import app.listeners.StatusUpdateListener;
import app.listeners.StatusUpdateTimer;
import app.listeners.ViewTranslator;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks2.ClickRouter;
import app.ui.BaseActivity;
import app.ui.UserListAdapter;
import app.util.ThemeHelper;
import testing.mrido1.gui.R;

/**
 * The main screen of a connection: the tabs channels, chat, private messages, media, files and,
 * while the display setting asks for it, preferences (MainSectionsAdapter); below them the status
 * line, the volume read-out and the speaker, voice-activation and transmit buttons. It binds the
 * service, is the service's main screen while it is shown and follows the session's events.
 */
public class MainActivity extends BaseActivity implements ServiceCallback,
        ClientEventListener.OnCmdUserLoggedInListener, ClientEventListener.OnCmdUserLoggedOutListener,
        ClientEventListener.OnCmdUserUpdateListener, ClientEventListener.OnCmdUserJoinedChannelListener,
        ClientEventListener.OnCmdUserLeftChannelListener, ClientEventListener.OnCmdUserTextMessageListener,
        ClientEventListener.OnCmdChannelNewListener, ClientEventListener.OnCmdChannelUpdateListener,
        ClientEventListener.OnCmdChannelRemoveListener, ClientEventListener.OnCmdErrorListener,
        ClientEventListener.OnUserStateChangeListener, ClientEventListener.OnVoiceActivationListener,
        ClientEventListener.OnStreamMediaFileListener {
    /**
     * The request code of the file picker that action_upload starts; onActivityResult acts only on
     * this code.
     */
    public static final int REQUEST_UPLOAD = 1;
    public static int sortMode;
    /** Counts the changes of the tab set (the preferences tab shown or hidden). */
    public static int sectionsVersion;

    public ActivityMainBinding binding;
    public MainSectionsAdapter sectionsAdapter;
    /**
     * Each tab fragment puts its root view into this tracker under its tab index (0 channels, 1
     * chat, 2 private messages, 3 media, 4 files, 5 preferences), and isPageShown compares an
     * index with its currentPosition.
     */
    public final SectionViewTracker sectionViewTracker = new SectionViewTracker();
    /**
     * Loaded again when the service connects and whenever this client's own user joins a channel,
     * so the files tab follows the user's channel.
     */
    public FileListState fileListState;
    /** A tab whose data changed while it was not shown; it refreshes when it is selected. */
    public boolean pendingChannels, pendingChat, pendingPrivate, pendingMedia;
    /**
     * refreshChannels sets this before it posts a refresh. While it is true, later calls that are
     * not immediate post nothing, so whatever clears it decides when the next refresh can be
     * posted.
     */
    public boolean refreshScheduled;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once in onCreate, bound in each onStart and unbound in each onStop; getService goes
     * through it.
     */
    public ServiceBinding serviceBinding;
    /**
     * Read from the starting intent and replaced by selectProfile; it is handed to each sheet and
     * activity opened from here so they use the same profile.
     */
    public String profileId;
    /**
     * The current profile's preferences: display names, the status dialog and the sound theme read
     * them, and selectProfile reopens them.
     */
    public SharedPreferences prefs;
    public AccessibilityDelegate accessibilityDelegate;

    public ChannelsSectionFragment channelsSection;
    public ChatSectionFragment chatSection;
    public PrivateMessagesSectionFragment privateMessagesSection;
    public MediaSectionFragment mediaSection;
    public FilesSectionFragment filesSection;
    public PreferencesSectionFragment preferencesSection;

    /**
     * Serves as the channels list's adapter and as its click and long-click listener;
     * toggleUserSelection drives its multi-select mode.
     */
    public ChannelListFragment channelList;
    /** The chat's messages: the service's channel messages. */
    public MessageAdapter listAdapter;
    public PrivateMessageThreadAdapter privateMessageAdapter;
    public BaseExpandableListAdapter mediaAdapter;

    /** The channel the channels tab shows; the one the user is in, until another is opened. */
    public Channel activeChannel;
    /** The channel and the user that a channel or user action works on. */
    public Channel selectedChannel;
    /**
     * Several user actions in performMenuAction read this without a null check, so a row must set
     * it before such an action runs.
     */
    public User selectedUser;
    /**
     * The user ids of a multi-selection. HashSet.add tells a new id from one already there,
     * logged-out users are removed, and action_clear_selection empties the set.
     */
    public final HashSet<Integer> selectedUsers = new HashSet<>();
    /**
     * The title text; showChannel turns null into an empty string, and an empty string shows the
     * app name instead.
     */
    public String currentChannelName = "";
    /**
     * ChatSectionFragment saves the first visible row here when its view is destroyed and scrolls
     * back to it when the view is created again.
     */
    public int chatScrollPosition;
    public boolean titleOverridden;
    /** The join waiting for the server's answer: its command id, channel and password. */
    public int joinCmdId;
    /**
     * Cleared once this client's own user arrives in that channel; it stays set after a refused
     * join, so the password dialog can retry it.
     */
    public Channel joiningChannel;
    /**
     * Never null; on a successful join it becomes the service's lastChannelPassword.
     */
    public String joinPassword = "";
    /** The dialog asking for a channel's password while it is open. */
    public AlertDialog dialogHelper;

    /**
     * Started once the service connects and cancelled in onStop.
     */
    public StatusUpdateTimer statusTimer;
    public long lastTransferCheck;
    /** Event sounds loaded into soundPool: 1 transmit on, 2 transmit off, 21 speaker on, 22 speaker off. */
    public final SparseIntArray soundIds = new SparseIntArray();
    /**
     * Built with at most two streams in onCreate, and released in onDestroy.
     */
    public SoundPool soundPool;
    public final TransmitFeedback transmitFeedback = new TransmitFeedback();
    /**
     * The display setting as last applied to the tabs; onResume compares it with the current
     * value.
     */
    private boolean preferencesTabShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ThemeHelper.applyTheme(this);
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        prefs = ClientPrefs.openProfilePrefs(this, profileId);
        accessibilityDelegate = new AccessibilityDelegate(this);
        fileListState = new FileListState(this);
        channelList = new ChannelListFragment(this);
        listAdapter = new MessageAdapter(this, accessibilityDelegate);
        privateMessageAdapter = new PrivateMessageThreadAdapter(this, this);
        mediaAdapter = new MediaAdapter(this);
        // Read here so that onResume rebuilds the tabs only after the setting really changes.
        preferencesTabShown = ClientPrefs.getGlobalPrefs(this).getBoolean("display_show_preferences_tab", false);

        sectionsAdapter = new MainSectionsAdapter(this, getSupportFragmentManager());
        binding.pager.setAdapter(sectionsAdapter);
        // The sections adapter also listens for page changes, and the tab layout follows the
        // pager.
        binding.pager.addOnPageChangeListener(sectionsAdapter);
        binding.tabLayout.setupWithViewPager(binding.pager);

        binding.transmitVoice.setOnClickListener(new ClickRouter(6, this));
        binding.speakerBtn.setOnClickListener(new ClickListener(this, 2, binding.vollevelText));
        binding.voxSwitch.setOnClickListener(v -> toggleVoiceActivation());
        // Both sliders share one listener, which tells them apart by the SeekBar it is given.
        binding.masterVolSeekBar.setOnSeekBarChangeListener(levelListener);
        binding.micGainSeekBar.setOnSeekBarChangeListener(levelListener);

        // At most two of the event sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        // Keys as in the soundIds comment. The transmit-on sound tries the theme names "on" and
        // then "hotkey" before falling back to the bundled sound.
        soundIds.put(1, loadSound(R.raw.on, "on", "hotkey"));
        soundIds.put(2, loadSound(R.raw.off, "off"));
        soundIds.put(21, loadSound(R.raw.unmute_all, "unmute_all"));
        soundIds.put(22, loadSound(R.raw.mute_all, "mute_all"));

        // The ping view's text colour is read here, before the timer runs, and handed over
        // together with the views the timer writes.
        statusTimer = new StatusUpdateTimer(this, binding.connectionstatTextview, binding.pingstatTextview,
                binding.pingstatTextview.getCurrentTextColor(), binding.totalstatTextview);
        serviceBinding = new ServiceBinding(this);
        // The voice client's runtime permissions: one system dialog at a time, the rest wait in AppPermission's queue.
        for (AppPermission permission : new AppPermission[] {AppPermission.RECORD_AUDIO, AppPermission.READ_PHONE_STATE,
                AppPermission.BLUETOOTH, AppPermission.POST_NOTIFICATIONS, AppPermission.ACCESS_LOCAL_NETWORK}) {
            permission.request(this, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAppService(serviceBinding, profileId);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean shown = ClientPrefs.getGlobalPrefs(this).getBoolean("display_show_preferences_tab", false);
        if (shown != preferencesTabShown) {
            preferencesTabShown = shown;
            sectionsVersion++;
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        TeamTalkService service = getService();
        if (service != null) {
            if (service.eventHandler != null) {
                service.eventHandler.unregisterListener(this);
            }
            // The reference is cleared only while it still points to this screen, so a screen that
            // has set itself since then keeps its place.
            if (service.mainActivity == this) {
                service.mainActivity = null;
            }
        }
        unbindAppService(serviceBinding);
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        service.mainActivity = this;
        if (service.eventHandler == null) {
            return;
        }
        service.eventHandler.registerOnCmdUserLoggedIn(this, true);
        service.eventHandler.registerOnCmdUserLoggedOut(this, true);
        service.eventHandler.registerOnCmdUserUpdate(this, true);
        service.eventHandler.registerOnCmdUserJoinedChannel(this, true);
        service.eventHandler.registerOnCmdUserLeftChannel(this, true);
        service.eventHandler.registerOnCmdUserTextMessage(this, true);
        service.eventHandler.registerOnCmdChannelNew(this, true);
        service.eventHandler.registerOnCmdChannelUpdate(this, true);
        service.eventHandler.registerOnCmdChannelRemove(this, true);
        service.eventHandler.registerOnCmdError(this, true);
        service.eventHandler.registerOnUserStateChange(this, true);
        service.eventHandler.registerOnVoiceActivation(this, true);
        service.eventHandler.registerOnStreamMediaFile(this, true);
        // The tab starts at the channel the service has joined; without one it shows the server's
        // root channel.
        activeChannel = service.joinedChannel != null ? service.joinedChannel
                : service.channels.get(service.ttclient.getRootChannelID());
        currentChannelName = service.currentChannel;
        showChannel(currentChannelName);
        channelList.notifyDataSetChanged();
        refreshChat();
        privateMessageAdapter.refresh();
        mediaAdapter.notifyDataSetChanged();
        fileListState.load();
        updateTransmitButton();
        setVoiceActivated(service.isVoiceActivated());
        updateSpeakerButton(binding.speakerBtn);
        // setProgress may call levelListener, which writes ServerListUtils.toVolume of the same
        // percentage back to the client; the text is then set to that percentage.
        int volume = ServerListUtils.volumeToPercent(service.ttclient.getSoundOutputVolume());
        binding.masterVolSeekBar.setProgress(volume);
        binding.vollevelText.setText(volume + "%");
        int gain = ServerListUtils.volumeToPercent(service.ttclient.getSoundInputGainLevel());
        binding.micGainSeekBar.setProgress(gain);
        binding.miclevelText.setText(gain + "%");
        if (statusTimer != null) {
            statusTimer.start();
        }
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
        if (service != null && service.mainActivity == this) {
            service.mainActivity = null;
        }
    }

    public TeamTalkService getService() {
        // Null before onCreate has made the binding, and whenever the binding gives no service.
        return serviceBinding != null ? serviceBinding.getService() : null;
    }

    /** A grant of Bluetooth, the phone state or the microphone takes effect in the running service at once. */
    @Override
    public void onPermissionGranted(AppPermission permission) {
        TeamTalkService service = getService();
        if (permission == AppPermission.BLUETOOTH && service != null) {
            service.enableBluetoothSco();
        } else if (permission == AppPermission.READ_PHONE_STATE && service != null && service.isReady()) {
            service.listenForCalls();
        } else if (permission == AppPermission.RECORD_AUDIO && service != null) {
            TeamTalkService.notifyStatus(service);
            service.updateCapture();
        }
    }

    public TeamTalkBase getClient() {
        // Null whenever there is no service, so every caller checks it.
        TeamTalkService service = getService();
        return service != null ? service.ttclient : null;
    }

    // Tabs

    public boolean isPageShown(int position) {
        return sectionViewTracker.currentPosition == position;
    }

    /** Redraws the channels tab: at once, or coalesced into one refresh on the UI handler. */
    public void refreshChannels(boolean now) {
        // With now false, a burst of events costs one redraw. For example, five user updates in a
        // row post one runnable: the first sets refreshScheduled and posts it, and the next four
        // find the flag set and return.
        if (now) {
            channelList.notifyDataSetChanged();
        } else if (!refreshScheduled) {
            refreshScheduled = true;
            uiHandler.post(new MainActivityRunnable(this, 1));
        }
    }

    /** Shows the service's channel messages in the chat tab. */
    public void refreshChat() {
        // Without a service the chat keeps what it shows.
        TeamTalkService service = getService();
        if (service == null) {
            return;
        }
        Vector<TextMessage> messages = service.channelMessages;
        // The service owns the Vector, and Vector's own methods lock the same monitor, so no other
        // thread can change it while it is rewritten in place. Messages that are already
        // ChunkedTextMessage are skipped, which makes repeated calls cheap and keeps the sender
        // name each one got the first time.
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (!(messages.get(i) instanceof ChunkedTextMessage)) {
                    messages.set(i, toChatMessage(service, messages.get(i)));
                }
            }
        }
        listAdapter.myUserId = service.ttclient.getMyUserID();
        // The adapter keeps the service's Vector itself. Once it holds that instance, a redraw is
        // enough; only another Vector is handed over with setMessages.
        if (listAdapter.items != messages) {
            listAdapter.setMessages(messages);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** A message as the chat shows it: with the sender's name and the time it arrived. */
    private static ChunkedTextMessage toChatMessage(TeamTalkService service, TextMessage m) {
        // The sender's name is the online user's nickname, else the nickname kept for private
        // messages, else the username. For example, a sender who has logged out but appears in
        // privateMessageNicknames is shown under that nickname.
        ChunkedTextMessage message = ChunkedTextMessage.create(m.nMsgType, m.szMessage);
        message.nFromUserID = m.nFromUserID;
        message.szFromUsername = m.szFromUsername;
        message.nToUserID = m.nToUserID;
        message.nChannelID = m.nChannelID;
        message.bMore = m.bMore;
        User sender = service.users.get(m.nFromUserID);
        String nickname = sender != null ? sender.szNickname : service.privateMessageNicknames.get(m.nFromUserID);
        message.sender = nickname != null ? nickname : m.szFromUsername;
        return message;
    }

    /** Whether the data of the private messages (2) or media (3) tab can be loaded now. */
    public boolean refreshSection(int position) {
        // The position is not used: both tabs can load whenever a service is bound.
        return getService() != null;
    }

    public void showChannel(String channelName) {
        // Every call sets titleOverridden and the title, even when the name is unchanged.
        currentChannelName = channelName != null ? channelName : "";
        titleOverridden = true;
        setTitle(currentChannelName.isEmpty() ? getString(R.string.app_name) : currentChannelName);
    }

    public void refreshMenus() {
        invalidateOptionsMenu();
    }

    public void announce(CharSequence text) {
        // The text is first passed through ServerListUtils.translate, which hands it to the root
        // view's announceForAccessibility.
        ServerListUtils.translate(this, text, binding.getRoot()::announceForAccessibility);
    }

    /** Whether the app holds the permission with this index in AppPermission. */
    public boolean hasPermission(int permission) {
        // The argument is an ordinal of AppPermission; a value outside values() throws
        // ArrayIndexOutOfBoundsException.
        return AppPermission.values()[permission].isGranted(this);
    }

    // Users and channels

    public boolean toggleUserSelection(int userId) {
        // Returns true when the id was added and false when it was already there and has been
        // removed. For example, ids {3} toggled with 3 become empty and multi-select mode ends;
        // toggled with 5 they become {3, 5}.
        boolean selected = selectedUsers.add(userId);
        if (!selected) {
            selectedUsers.remove(userId);
        }
        channelList.multiSelectMode = !selectedUsers.isEmpty();
        channelList.notifyDataSetChanged();
        channelList.updateSelectionMenu();
        return selected;
    }

    public boolean isOperator(int userId, int channelId) {
        // False without a service; the service decides the answer for this screen's profile.
        TeamTalkService service = getService();
        return service != null && service.isUserOperator(userId, channelId, profileId);
    }

    public boolean hasBanRight(int userRights, int channelId) {
        // Either the ban right in the given rights or being an operator of the channel allows
        // banning. Because && binds first, a missing client only stops the operator check.
        TeamTalkBase client = getClient();
        return (userRights & UserRight.USERRIGHT_BAN_USERS) != 0
                || client != null && isOperator(client.getMyUserID(), channelId);
    }

    /** Joins the channel; when the server refuses, the password is asked for. */
    public void joinChannel(Channel channel, String password) {
        // The channel and password are stored before the request goes out, so that an error
        // carrying the returned command id can be matched to this join.
        TeamTalkBase client = getClient();
        if (client == null) {
            return;
        }
        joiningChannel = channel;
        joinPassword = password != null ? password : "";
        joinCmdId = client.doJoinChannelByID(channel.nChannelID, joinPassword);
    }

    /** The password typed for a channel. */
    public void onChannelTextEntered(Channel channel, String text) {
        // Retries the same channel with the password typed in the dialog; a new join command id
        // replaces the old one.
        joinChannel(channel, text);
    }

    /**
     * The error is the dialog's message: null when asked from the menu, the server's error text
     * after a refused join. The dialog is kept in dialogHelper.
     */
    private void askChannelPassword(Channel channel, String error) {
        EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.hint_channel_password);
        dialogHelper = new ConfirmDialogBuilder(this)
                .setTitle(channel.szName)
                .setMessage(error)
                .setView(password)
                .setPositiveButton(R.string.action_join, new DialogClickHandler(this, password, channel, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Expects a client, because there is no null check. One move command is sent per user, then a
     * message names the count and the channel; a channel with parent 0 is shown as "/". For
     * example, three users moved to the root give 3 and "/".
     */
    private void moveUsers(List<User> users, Channel channel) {
        TeamTalkBase client = getClient();
        for (User user : users) {
            client.doMoveUser(user.nUserID, channel.nChannelID);
        }
        ServerListUtils.showMessage(this, ViewTranslator.getTranslatedText(this, R.string.text_users_moved, users.size(),
                channel.nParentID == 0 ? "/" : channel.szName));
    }

    private List<User> usersIn(int channelId) {
        // An empty list when no service is bound.
        TeamTalkService service = getService();
        return service != null ? ServerListUtils.usersInChannel(channelId, service.users) : new ArrayList<>();
    }

    /**
     * The action code goes to MainDialogClickListener; here it is 0 for removing a channel, 8 and
     * 9 for kicking from the channel or the server, and 6 and 7 for banning from the channel or
     * the server.
     */
    private void confirm(CharSequence message, int action) {
        new ConfirmDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new MainDialogClickListener(this, action))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Runs an action of the options menu or of a channel or user row. */
    public boolean performMenuAction(int id) {
        // Returns false without a service or client, and for any id it does not know, so
        // onOptionsItemSelected falls back to the superclass.
        TeamTalkService service = getService();
        TeamTalkBase client = getClient();
        if (service == null || client == null) {
            return false;
        }
        // The join branches are ordered so that a channel that needs a password and has none
        // stored asks for it first; any other channel is joined with its stored password.
        if (id == R.id.action_join && selectedChannel.bPassword && selectedChannel.szPassword.isEmpty()) {
            askChannelPassword(selectedChannel, null);
        } else if (id == R.id.action_join) {
            joinChannel(selectedChannel, selectedChannel.szPassword);
        } else if (id == R.id.action_leavechannel) {
            client.doLeaveChannel();
        } else if (id == R.id.action_newchannel) {
            // A new channel goes under the open channel, else under the root channel, else under
            // id 0 when neither is known.
            Channel parent = activeChannel != null ? activeChannel : service.channels.get(client.getRootChannelID());
            ChannelPropertiesBottomSheet.newInstance(0, parent != null ? parent.nChannelID : 0, profileId)
                    .show(getSupportFragmentManager(), "channel_prop");
        } else if (id == R.id.action_edit) {
            ChannelPropertiesBottomSheet.newInstance(selectedChannel.nChannelID, selectedChannel.nParentID, profileId)
                    .show(getSupportFragmentManager(), "channel_prop");
        } else if (id == R.id.action_remove) {
            confirm(ViewTranslator.getTranslatedText(this, R.string.remove_channel_confirmation, selectedChannel.szName), 0);
        } else if (id == R.id.action_move_all) {
            // Moves everyone in this client's current channel, including this client's own user if
            // usersIn lists it, to the selected channel.
            moveUsers(usersIn(client.getMyChannelID()), selectedChannel);
        } else if (id == R.id.action_move_all_root) {
            moveUsers(usersIn(client.getMyChannelID()), service.channels.get(client.getRootChannelID()));
        } else if (id == R.id.action_move) {
            // Ids whose user is no longer online are skipped. The recursive call then clears the
            // selection and the list's multi-select mode.
            ArrayList<User> users = new ArrayList<>();
            for (int userId : selectedUsers) {
                User user = service.users.get(userId);
                if (user != null) {
                    users.add(user);
                }
            }
            moveUsers(users, selectedChannel);
            performMenuAction(R.id.action_clear_selection);
        } else if (id == R.id.action_select) {
            toggleUserSelection(selectedUser.nUserID);
        } else if (id == R.id.action_select_multi_users) {
            // The names and checked arrays run parallel to the sorted users. The same checked
            // array goes to the multi-choice listener and to the finish handler, so ticks made in
            // the dialog are what the handler sees.
            ArrayList<User> users = new ArrayList<>(service.users.values());
            users.sort(new ItemComparator(6));
            String[] names = new String[users.size()];
            boolean[] checked = new boolean[users.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ServerListUtils.getDisplayName(this, prefs, users.get(i));
                checked[i] = selectedUsers.contains(users.get(i).nUserID);
            }
            new ConfirmDialogBuilder(this)
                    .setTitle(R.string.action_select_multi_users)
                    .setMultiChoiceItems(names, checked, new MultiChoiceListener(this, checked))
                    .setPositiveButton(ViewTranslator.getTranslatedText(this, R.string.btn_finish_selection, selectedUsers.size()),
                            new DialogClickHandler(this, users, checked, 3))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.id.action_clear_selection) {
            selectedUsers.clear();
            channelList.multiSelectMode = false;
            channelList.notifyDataSetChanged();
            channelList.updateSelectionMenu();
        } else if (id == R.id.action_move_user_to_channel) {
            // The paths run parallel to channels, and the handler gets the same list, so the index
            // that is clicked picks the channel.
            ArrayList<Channel> channels = new ArrayList<>(service.channels.values());
            String[] paths = new String[channels.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = client.getChannelPath(channels.get(i).nChannelID);
            }
            new ConfirmDialogBuilder(this)
                    .setTitle(R.string.action_move_user_to_channel)
                    .setItems(paths, new DialogClickHandler(this, channels, selectedUser, 2))
                    .show();
        } else if (id == R.id.action_move_user_to_root) {
            ArrayList<User> users = new ArrayList<>();
            users.add(selectedUser);
            moveUsers(users, service.channels.get(client.getRootChannelID()));
        } else if (id == R.id.action_makeop) {
            // Admins and holders of the operator-enable right toggle operator status directly;
            // anyone else is asked for the channel's operator password, with the title matching
            // the current status.
            boolean operator = isOperator(selectedUser.nUserID, selectedUser.nChannelID);
            UserAccount account = new UserAccount();
            client.getMyUserAccount(account);
            if (account.uUserType == UserType.USERTYPE_ADMIN || (account.uUserRights & UserRight.USERRIGHT_OPERATOR_ENABLE) != 0) {
                client.doChannelOp(selectedUser.nUserID, selectedUser.nChannelID, !operator);
            } else {
                EditText password = new EditText(this);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new ConfirmDialogBuilder(this)
                        .setTitle(operator ? R.string.action_revoke_operator : R.string.action_make_operator)
                        .setMessage(R.string.text_operator_password)
                        .setView(password)
                        .setPositiveButton(android.R.string.ok, new ChannelOpClickListener(this, selectedUser, password, operator, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else if (id == R.id.action_kickchan) {
            confirm(ViewTranslator.getTranslatedText(this, R.string.kick_confirmation, selectedUser.szNickname), 8);
        } else if (id == R.id.action_kicksrv) {
            confirm(ViewTranslator.getTranslatedText(this, R.string.kick_confirmation, selectedUser.szNickname), 9);
        } else if (id == R.id.action_banchan) {
            confirm(ViewTranslator.getTranslatedText(this, R.string.ban_confirmation, selectedUser.szNickname), 6);
        } else if (id == R.id.action_bansrv) {
            confirm(ViewTranslator.getTranslatedText(this, R.string.ban_confirmation, selectedUser.szNickname), 7);
        } else if (id == R.id.action_changestatus) {
            showStatusDialog(service, client);
        } else if (id == R.id.action_voice_effects) {
            RecyclerView effects = new RecyclerView(this);
            effects.setLayoutManager(new LinearLayoutManager(this));
            effects.setAdapter(new FeedbackVoiceAdapter(this));
            new ConfirmDialogBuilder(this)
                    .setTitle(R.string.action_voice_effects)
                    .setView(effects)
                    .setNeutralButton(R.string.dialog_echo_reverb_title, new MainDialogClickListener(this, 3))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (id == R.id.action_profiles) {
            ArrayList<ClientProfile> profiles = ClientPrefs.listProfiles(this);
            new ConfirmDialogBuilder(this)
                    .setTitle(R.string.action_profiles)
                    .setAdapter(new UserListAdapter(this, this, profiles, service, 1), new DialogActionListener(this, 2, profiles))
                    .setNeutralButton(R.string.client_profile_new, new MainDialogClickListener(this, 4))
                    .show();
        } else if (id == R.id.action_edituser) {
            UserPropBottomSheet.newInstance(selectedUser.nUserID, profileId).show(getSupportFragmentManager(), "user_prop_bs");
        } else if (id == R.id.action_message) {
            startActivity(ClientPrefs.putProfileId(new Intent(this, TextMessageActivity.class), profileId)
                    .putExtra("userid", selectedUser.nUserID));
        } else if (id == R.id.action_upload) {
            // Any openable file of any type; the chosen Uri arrives in onActivityResult.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            startActivityForResult(Intent.createChooser(pick, getString(R.string.action_upload)), REQUEST_UPLOAD);
        } else if (id == R.id.action_stream_media) {
            startActivity(ClientPrefs.putProfileId(new Intent(this, StreamMediaActivity.class), profileId));
        } else if (id == R.id.action_online_users) {
            showSheet(new OnlineUsersBottomSheet(), "online_users");
        } else if (id == R.id.action_server_properties) {
            showSheet(new ServerPropertiesBottomSheet(), "server_prop");
        } else if (id == R.id.action_banned_users || id == R.id.action_channel_banned_users) {
            // The server-wide list passes channel id 0 and no name; the channel list passes the
            // selected channel.
            boolean channel = id == R.id.action_channel_banned_users;
            showSheet(BannedUsersBottomSheet.newInstance(profileId, channel ? selectedChannel.nChannelID : 0,
                    channel ? selectedChannel.szName : null), "banned_users");
        } else if (id == R.id.action_user_accounts) {
            showSheet(UserAccountsBottomSheet.newInstance(profileId), "user_accounts");
        } else if (id == R.id.action_record_conversation) {
            showSheet(new ConversationRecordingBottomSheet(), "conversation_recording");
        } else if (id == R.id.action_preferences) {
            // The clicked index picks the header, whose fragment class name opens that section of
            // PreferencesActivity without the header list.
            ArrayList<PreferenceHeader> headers = preferenceHeaders(this);
            new ConfirmDialogBuilder(this)
                    .setTitle(R.string.title_activity_preferences)
                    .setAdapter(new HeaderAdapter(this, headers, headers), (dialog, which) -> startActivity(
                            ClientPrefs.putProfileId(new Intent(this, PreferencesActivity.class), profileId)
                                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, headers.get(which).fragment)
                                    .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)))
                    .show();
        } else {
            return false;
        }
        return true;
    }

    /** Shows a sheet for this screen's profile (its "profile_id" argument). */
    private void showSheet(DialogFragment sheet, String tag) {
        // A sheet that already carries arguments is shown unchanged, so the profile id is added
        // only to sheets without any.
        if (sheet.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("profile_id", profileId);
            sheet.setArguments(args);
        }
        sheet.show(getSupportFragmentManager(), tag);
    }

    private void showStatusDialog(TeamTalkService service, TeamTalkBase client) {
        View view = getLayoutInflater().inflate(R.layout.dialog_status, null);
        RadioGroup status = view.findViewById(R.id.status_group);
        EditText message = view.findViewById(R.id.status_message);
        User myself = service.users.get(client.getMyUserID());
        // The two low bits of the status mode pick the button: 1 away, 2 question, anything else
        // available. For example, mode 5 gives 5 & 3 = 1, which is away.
        int mode = myself != null ? myself.nStatusMode & 3 : 0;
        status.check(mode == 1 ? R.id.rb_status_away : mode == 2 ? R.id.rb_status_question : R.id.rb_status_available);
        message.setText(myself != null ? myself.szStatusMsg : "");
        new ConfirmDialogBuilder(this)
                .setTitle(R.string.action_changestatus)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new StatusUpdateListener(this, status, prefs, myself, null,
                        message, service.serverEntry, service, ""))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into the same options menu.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        getMenuInflater().inflate(R.menu.main_files, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clear selection shows only while something is selected, and leave channel only while the
        // client is in a channel (id above 0).
        menu.findItem(R.id.action_clear_selection).setVisible(!selectedUsers.isEmpty());
        TeamTalkBase client = getClient();
        menu.findItem(R.id.action_leavechannel).setVisible(client != null && client.getMyChannelID() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return performMenuAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** The file picked to upload to the channel. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted pick for the upload request with a result starts the upload; a
        // cancelled pick does nothing.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK && data != null) {
            new FileUploadTask(this).execute(data.getData());
        }
    }

    /** Leaving the screen asks whether to stay connected. */
    @Override
    public void onBackPressed() {
        // Without a service or a connected server the screen closes as usual. Otherwise "stay
        // connected" closes it without disconnecting.
        TeamTalkService service = getService();
        if (service == null || service.serverEntry == null) {
            super.onBackPressed();
            return;
        }
        new ConfirmDialogBuilder(this)
                .setMessage(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.disconnect_confirmation, service.serverEntry.servername))
                .setPositiveButton(R.string.action_disconnect, new MainDialogClickListener(this, 1))
                .setNegativeButton(R.string.action_stay_connected, (dialog, which) -> onDialogConfirmed(false))
                .show();
    }

    /** The answer to leaving the screen: true disconnects first. */
    public void onDialogConfirmed(boolean confirmed) {
        // Both answers finish the screen; only true calls disconnectNow first.
        TeamTalkService service = getService();
        if (confirmed && service != null) {
            service.disconnectNow();
        }
        finish();
    }

    public void selectProfile(ClientProfile profile) {
        // The choice is saved globally, then this screen's profile and preferences and both of the
        // service's profile fields are switched. The new profile is announced last.
        ClientPrefs.getGlobalPrefs(this).edit().putString("active_profile", profile.key).apply();
        profileId = profile.key;
        prefs = ClientPrefs.openProfilePrefs(this, profileId);
        TeamTalkService service = getService();
        if (service != null) {
            service.profileId = service.activeProfile = profileId;
        }
        announce(ViewTranslator.getTranslatedText(this, R.string.client_profile_switched, profile.name));
    }

    public void onProfileSaved(ClientProfile profile) {
        selectProfile(profile);
    }

    // Transmit, voice activation and speaker

    public void updateTransmitButton() {
        TeamTalkService service = getService();
        // Off or without a service shows the plain label; transmitting shows the transmitting
        // label and the activated state.
        boolean transmitting = service != null && service.isTransmitting();
        binding.transmitVoice.setText(transmitting ? R.string.label_transmitting : R.string.label_transmit_voice);
        binding.transmitVoice.setActivated(transmitting);
    }

    /** The transmit state from the session's poll, which runs off the UI thread. */
    public void setTransmitting(boolean transmitting) {
        // The argument is not used: the button reads the state again from the service, on the UI
        // thread.
        runOnUiThread(this::updateTransmitButton);
    }

    public void setVoiceActivated(boolean voiceActivated) {
        // Runs on the UI thread, so callers on any thread may use it; the transmit button is
        // refreshed too, since its label depends on the service.
        runOnUiThread(() -> {
            binding.voxSwitch.setImageResource(voiceActivated ? android.R.drawable.ic_btn_speak_now
                    : android.R.drawable.ic_media_pause);
            binding.voxSwitch.setContentDescription(getText(voiceActivated ? R.string.voice_activation_on
                    : R.string.voice_activation_off));
            binding.voxSwitch.setActivated(voiceActivated);
            updateTransmitButton();
        });
    }

    /** The voice activation triggered or released (the user started or stopped talking). */
    @Override
    public void onVoiceActivation(boolean active) {
        // The button stays activated while voice activation is triggered or while the service
        // reports that it is transmitting.
        runOnUiThread(() -> binding.transmitVoice.setActivated(active || getService() != null && getService().isTransmitting()));
    }

    private void toggleVoiceActivation() {
        TeamTalkService service = getService();
        if (service == null) {
            return;
        }
        // The shown state is read back from the service after the change, not taken from the
        // requested value.
        boolean enable = !service.isVoiceActivated();
        service.setToggleState(enable);
        setVoiceActivated(service.isVoiceActivated());
    }

    /** The master volume and microphone gain sliders set the client's output volume and input gain. */
    private final SeekBar.OnSeekBarChangeListener levelListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            TeamTalkBase client = getClient();
            if (client == null) {
                return;
            }
            if (seekBar == binding.masterVolSeekBar) {
                client.setSoundOutputVolume(ServerListUtils.toVolume(progress));
                binding.vollevelText.setText(progress + "%");
            } else {
                client.setSoundInputGainLevel(ServerListUtils.toVolume(progress));
                binding.miclevelText.setText(progress + "%");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public void updateSpeakerButton(ImageButton button) {
        TeamTalkService service = getService();
        // Off both without a service and while the speaker is off.
        boolean on = service != null && service.isSpeakerOn();
        button.setImageResource(on ? R.drawable.speaker_on : android.R.drawable.ic_lock_silent_mode);
        button.setContentDescription(getText(on ? R.string.speaker_on : R.string.speaker_off));
        button.setActivated(on);
    }

    /** The chosen sound theme's sound for the first of these names that it has, else the bundled one. */
    private int loadSound(int soundId, String... names) {
        // Returns the SoundPool sample id: the theme file when SoundThemeStore finds one for the
        // given names, else the bundled raw resource, both at priority 1.
        File sound = new SoundThemeStore(this).themeSound(prefs, names);
        return sound != null ? soundPool.load(sound.getPath(), 1) : soundPool.load(this, soundId, 1);
    }

    public void playSound(int soundId) {
        // soundIds.get of a missing key gives 0, which is skipped here. A sound plays once, at
        // full volume on both sides and at normal rate.
        if (soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    /** Tells the screen reader that transmitting started; called off the UI thread. */
    public final class TransmitFeedback {
        public void trigger() {
            // The announcement is posted to the UI thread before it touches the view.
            runOnUiThread(() -> binding.transmitVoice.announceForAccessibility(getString(R.string.label_transmitting)));
        }
    }

    // Session events

    @Override
    public void onCmdUserLoggedIn(User user) {
        refreshChannels(false);
    }

    @Override
    public void onCmdUserLoggedOut(User user) {
        // A user who logs out leaves the multi-selection, so no stale id remains there.
        selectedUsers.remove(user.nUserID);
        refreshChannels(false);
    }

    @Override
    public void onCmdUserUpdate(User user) {
        refreshChannels(false);
    }

    @Override
    public void onUserStateChange(User user) {
        refreshChannels(false);
    }

    @Override
    public void onCmdUserJoinedChannel(User user) {
        // Only this client's own user moves the open channel. A pending join is confirmed when it
        // lands in the requested channel, and its password is kept by the service; then the title,
        // the files and the leave menu item follow.
        TeamTalkService service = getService();
        if (service != null && user.nUserID == service.ttclient.getMyUserID()) {
            activeChannel = service.channels.get(user.nChannelID);
            if (joiningChannel != null && joiningChannel.nChannelID == user.nChannelID) {
                service.lastChannelPassword = joinPassword;
                joiningChannel = null;
            }
            showChannel(service.currentChannel);
            fileListState.load();
            invalidateOptionsMenu();
        }
        refreshChannels(false);
    }

    @Override
    public void onCmdUserLeftChannel(int channelId, User user) {
        TeamTalkService service = getService();
        // Only this client's own departure clears the title and the menu; any departure redraws
        // the list.
        if (service != null && user.nUserID == service.ttclient.getMyUserID()) {
            showChannel("");
            invalidateOptionsMenu();
        }
        refreshChannels(false);
    }

    @Override
    public void onCmdUserTextMessage(TextMessage textmessage) {
        // Only message types 2 and 3 concern the chat tab. A hidden chat tab is marked pending
        // instead of being redrawn.
        if (textmessage.nMsgType != 2 && textmessage.nMsgType != 3) {
            return;
        }
        if (isPageShown(1)) {
            refreshChat();
        } else {
            pendingChat = true;
        }
    }

    @Override
    public void onStreamMediaFile(MediaFileInfo mediafileinfo) {
        // Redraws the media list only while its tab (index 3) is shown; otherwise the tab is
        // marked pending.
        if (isPageShown(3)) {
            mediaAdapter.notifyDataSetChanged();
        } else {
            pendingMedia = true;
        }
    }

    @Override
    public void onCmdChannelNew(Channel channel) {
        refreshChannels(false);
    }

    @Override
    public void onCmdChannelUpdate(Channel channel) {
        // The new Channel object replaces the open one, so the tab shows the updated fields.
        if (activeChannel != null && activeChannel.nChannelID == channel.nChannelID) {
            activeChannel = channel;
        }
        refreshChannels(false);
    }

    @Override
    public void onCmdChannelRemove(Channel channel) {
        TeamTalkService service = getService();
        // When the open channel is removed, the tab falls back to its parent channel, or to null
        // when the service does not know the parent.
        if (service != null && activeChannel != null && activeChannel.nChannelID == channel.nChannelID) {
            activeChannel = service.channels.get(channel.nParentID);
        }
        refreshChannels(false);
    }

    @Override
    public void onCmdError(int cmdId, ClientErrorMsg errmsg) {
        // An error whose command id belongs to the pending join asks for the password again and
        // shows the server's message; any other error is only shown.
        if (cmdId == joinCmdId && joiningChannel != null) {
            askChannelPassword(joiningChannel, errmsg.szErrorMsg);
        } else {
            ServerListUtils.showMessage(this, errmsg.szErrorMsg);
        }
    }

    // Tabs

    public static class ChannelsSectionFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            FragmentMainChannelsBinding binding = FragmentMainChannelsBinding.inflate(inflater, container, false);
            binding.listChannels.setAdapter(activity.channelList);
            binding.listChannels.setOnItemClickListener(activity.channelList);
            binding.listChannels.setOnItemLongClickListener(activity.channelList);
            activity.sectionViewTracker.views.put(0, binding.getRoot());
            return binding.getRoot();
        }
    }

    public static class ChatSectionFragment extends Fragment {
        public FragmentMainChatBinding binding;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            binding = FragmentMainChatBinding.inflate(inflater, container, false);
            binding.channelImListview.setAdapter(activity.listAdapter);
            binding.channelImListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            binding.channelImListview.setSelection(activity.chatScrollPosition);
            binding.channelImSendbtn.setOnClickListener(new ClickRouter(7, this));
            binding.channelImEdittext.setOnEditorActionListener(new EditorActionHandler(0, this));
            activity.sectionViewTracker.views.put(1, binding.getRoot());
            return binding.getRoot();
        }

        /**
         * Saves the scroll position while the list still exists, before the superclass tears the
         * view down.
         */
        @Override
        public void onDestroyView() {
            ((MainActivity) requireActivity()).chatScrollPosition = binding.channelImListview.getFirstVisiblePosition();
            super.onDestroyView();
        }

        /** Sends the typed text to the user's channel, in parts the server takes. */
        public void sendMessage() {
            // Empty or blank text marks the field with an error. A client that is not in a channel
            // gets a message. In both cases nothing is sent and the text stays.
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || binding == null) {
                return;
            }
            String text = binding.channelImEdittext.getText().toString().trim();
            if (text.isEmpty()) {
                binding.channelImEdittext.setError(getString(R.string.err_empty_message));
                return;
            }
            TeamTalkBase client = activity.getClient();
            if (client == null || client.getMyChannelID() <= 0) {
                ServerListUtils.showMessage(activity, R.string.err_not_in_channel);
                return;
            }
            // Type 2, the same type that onCmdUserTextMessage passes to the chat. Each part from
            // split goes out as its own text message, and the field is cleared afterwards.
            ChunkedTextMessage message = ChunkedTextMessage.create(2, text);
            message.nChannelID = client.getMyChannelID();
            message.nFromUserID = client.getMyUserID();
            for (Object part : message.split()) {
                client.doTextMessage((TextMessage) part);
            }
            binding.channelImEdittext.setText("");
        }
    }

    public static class PrivateMessagesSectionFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            FragmentMainPrivateMessagesBinding binding = FragmentMainPrivateMessagesBinding.inflate(inflater, container, false);
            binding.listPrivateMessages.setAdapter(activity.privateMessageAdapter);
            binding.listPrivateMessages.setEmptyView(binding.emptyPrivateMessages);
            // A thread opens the conversation with its user (the item id is the user id).
            binding.listPrivateMessages.setOnItemClickListener((parent, view, position, id) -> activity.startActivity(
                    ClientPrefs.putProfileId(new Intent(activity, TextMessageActivity.class), activity.profileId)
                            .putExtra("userid", (int) id)));
            activity.sectionViewTracker.views.put(2, binding.getRoot());
            return binding.getRoot();
        }
    }

    public static class MediaSectionFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            FragmentMainMediaBinding binding = FragmentMainMediaBinding.inflate(inflater, container, false);
            // Without a media adapter the list stays empty but the view still registers as tab 3.
            if (activity.mediaAdapter != null) {
                binding.mediaElistView.setAdapter(activity.mediaAdapter);
            }
            activity.sectionViewTracker.views.put(3, binding.getRoot());
            return binding.getRoot();
        }
    }

    /** The files of the user's channel and the transfers under way (FileListState). */
    public static class FilesSectionFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            ListView list = new ListView(activity);
            list.setAdapter(activity.fileListState.adapter);
            activity.sectionViewTracker.views.put(4, list);
            return list;
        }
    }

    /** The preference sections, each opening PreferencesActivity with its fragment. */
    static ArrayList<PreferenceHeader> preferenceHeaders(Context context) {
        // Each fragment name is a nested class of PreferencesActivity, named with the $ separator;
        // the five headers always come in this order.
        String fragments = "dk.galbemex.gui.PreferencesActivity$";
        ArrayList<PreferenceHeader> headers = new ArrayList<>();
        headers.add(new PreferenceHeader(android.R.drawable.ic_menu_preferences, R.drawable.bg_pref_badge_blue,
                ViewTranslator.getTranslatedText(context, R.string.pref_header_general), fragments + "GeneralPreferenceFragment"));
        headers.add(new PreferenceHeader(android.R.drawable.ic_menu_view, R.drawable.bg_pref_badge_emerald,
                ViewTranslator.getTranslatedText(context, R.string.pref_header_display), fragments + "DisplayPreferenceFragment"));
        headers.add(new PreferenceHeader(android.R.drawable.ic_lock_silent_mode_off, R.drawable.bg_pref_badge_amber,
                ViewTranslator.getTranslatedText(context, R.string.pref_header_soundsystem), fragments + "SoundSystemPreferenceFragment"));
        headers.add(new PreferenceHeader(android.R.drawable.ic_media_play, R.drawable.bg_pref_badge_rose,
                ViewTranslator.getTranslatedText(context, R.string.pref_header_soundevents), fragments + "SoundEventsPreferenceFragment"));
        headers.add(new PreferenceHeader(android.R.drawable.ic_menu_share, R.drawable.bg_pref_badge_slate,
                ViewTranslator.getTranslatedText(context, R.string.pref_header_connection), fragments + "ConnectionPreferenceFragment"));
        return headers;
    }

    /** The preference sections; one opens PreferencesActivity with that section. */
    public static class PreferencesSectionFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) requireActivity();
            ArrayList<PreferenceHeader> headers = preferenceHeaders(activity);
            ListView list = new ListView(activity);
            list.setAdapter(new HeaderAdapter(activity, headers, headers));
            list.setOnItemClickListener(new PreferenceSectionClickListener(this, list, headers, activity));
            activity.sectionViewTracker.views.put(5, list);
            return list;
        }
    }
}
