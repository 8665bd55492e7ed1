/*
 * Holds the state and wiring for one server, keyed by serverKey. The constructor builds a
 * TeamTalk5 client and an event handler. It registers the owning TeamTalkService as the listener
 * for connection, command, user, channel, file and media events, and routes audio blocks and text
 * messages through session-level dispatchers. It then subscribes to the profile's preferences,
 * starts a countdown task and an event pump thread, and schedules the first poll one second later.
 * Most fields are mutable state filled in by other code; collections start empty, as do the name,
 * channel and token strings.
 */
package app.messaging;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseArray;

import dk.galbemex.Channel;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.TeamTalk5;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.events.ExtendedTeamTalkEventHandler;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.DispatchHolder;

public final class ServerSession {
    public boolean connected;
    public long startTime;
    public long lastActivityTime;
    public ServerEntry serverEntry;
    public Channel localChannel;
    public Channel joinedChannel;
    public boolean loggedin;
    public boolean transmit;
    public boolean voiceActivated;
    public boolean localMute;
    public boolean videoSession;
    public boolean desktopSession;
    public boolean playMediaFile;
    public String statusMessage;
    public String nickname;
    // Conversation recording: on, its folder, mode mask and format; `silent` mutes the tx feedback.
    public boolean recording;
    public boolean silent;
    public String password;
    public int maxUsers;
    public int maxChannels;
    public int sessionId;
    public int userCount;
    /**
     * This is volatile, so a write on one thread is visible to readers on other threads without
     * locking; the same holds for pumpStarted.
     */
    public volatile boolean released;
    public boolean autoReconnect;
    public boolean encrypted;
    public boolean windowFocused;
    public int reconnectDelay;
    public boolean videoFullscreen;
    public boolean desktopReceived;
    public boolean desktopFullscreen;
    public final TeamTalkService teamTalkService;
    public int state;
    public boolean ready;
    public final TeamTalk5 client;
    public final ExtendedTeamTalkEventHandler eventHandler;
    public final Object lock;
    /**
     * Copy-on-write, so the list can be iterated while other threads add or remove listeners.
     */
    public final CopyOnWriteArrayList listeners;
    /**
     * Built with kind 2, so only the clean_private_messaging key has an effect: it queues a
     * cleanup task on taskQueue.
     */
    public final PreferenceListener preferenceListener;
    public final PlaybackController controller;
    public final ChannelState channelState;
    public final Handler uiHandler;
    public final Handler workHandler;
    public String username;
    public String serverName;
    public String channelName;
    public String channelPassword;
    /**
     * Unlike the concurrent maps, SparseArray is not synchronized, so access from several threads
     * needs outside locking.
     */
    public SparseArray channelMap;
    public ConcurrentHashMap userMap;
    public ConcurrentHashMap serverMap;
    public ConcurrentHashMap sortedUsers;
    public ConcurrentHashMap textMsgMap;
    public ConcurrentHashMap fileMap;
    public ConcurrentHashMap bannedUsers;
    public Vector userList;
    public ConcurrentHashMap fileInfosById;
    public ConcurrentHashMap transferMap;
    public MediaFileInfo mediaFileInfo;
    public int audioStorageIndex;
    public String sessionToken;
    public int volume;
    public int gain;
    public volatile boolean pumpStarted;
    public final String serverKey;
    public final RelayClient taskQueue;
    public final ReconnectTask connectRunnable;
    public final ReconnectTask pollRunnable;
    public final ReconnectCountdown channelTask;
    public Thread eventPumpThread;

    public ServerSession(TeamTalkService service, String serverKey) {
        this.teamTalkService = service;
        this.state = 0;
        this.ready = false;
        this.client = new TeamTalk5();
        this.eventHandler = new ExtendedTeamTalkEventHandler();
        this.lock = new Object();
        this.listeners = new CopyOnWriteArrayList();
        this.preferenceListener = new PreferenceListener(2, this);
        this.controller = service.playbackController;
        this.channelState = new ChannelState();
        // The no-argument Handler binds to the Looper of the thread that runs the constructor.
        // That thread must have a Looper, and both handlers run their tasks on it.
        this.uiHandler = new Handler();
        this.workHandler = new Handler();
        this.username = "";
        this.serverName = "";
        this.channelName = "";
        this.channelPassword = "";
        this.channelMap = new SparseArray();
        this.userMap = new ConcurrentHashMap();
        this.serverMap = new ConcurrentHashMap();
        this.sortedUsers = new ConcurrentHashMap();
        this.textMsgMap = new ConcurrentHashMap();
        this.fileMap = new ConcurrentHashMap();
        this.bannedUsers = new ConcurrentHashMap();
        this.userList = new Vector();
        this.fileInfosById = new ConcurrentHashMap();
        this.transferMap = new ConcurrentHashMap();
        this.mediaFileInfo = new MediaFileInfo();
        this.audioStorageIndex = 0;
        this.sessionToken = "";
        this.volume = 0;
        this.gain = 0;
        this.pumpStarted = false;

        this.serverKey = serverKey;
        // taskQueue is created before the preference registration and the text interceptor,
        // because both of them use it.
        this.taskQueue = new RelayClient(new DispatchHolder(20, this));

        SharedPreferences prefs = ClientPrefs.openProfilePrefs(service, serverKey);
        // SharedPreferences holds listeners only weakly, so keeping preferenceListener in a final
        // field is what keeps it registered.
        prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);

        eventHandler.setTextMessageInterceptor(new TextMessageInterceptor(1, taskQueue));
        // A second AudioBlockDispatcher instance is also set as the direct audio block listener
        // further down.
        eventHandler.setDispatchWrapper(new AudioBlockDispatcher(this));

        // Each registration passes the service and true, so the service receives every event kind
        // listed here.
        eventHandler.registerOnConnectSuccessListener(service, true);
        eventHandler.registerOnConnectFailedListener(service, true);
        eventHandler.registerOnConnectionLostListener(service, true);
        eventHandler.registerOnEncryptionErrorListener(service, true);

        eventHandler.registerOnCmdError(service, true);
        eventHandler.registerOnCmdSuccess(service, true);
        eventHandler.registerOnCmdProcessing(service, true);
        eventHandler.registerOnCmdMyselfLoggedIn(service, true);
        eventHandler.registerOnCmdMyselfKickedFromChannel(service, true);

        eventHandler.registerOnCmdUserLoggedIn(service, true);
        eventHandler.registerOnCmdUserLoggedOut(service, true);
        eventHandler.registerOnCmdUserUpdate(service, true);
        eventHandler.registerOnCmdUserJoinedChannel(service, true);
        eventHandler.registerOnCmdUserLeftChannel(service, true);
        eventHandler.registerOnCmdUserTextMessage(service, true);

        eventHandler.registerOnCmdChannelNew(service, true);
        eventHandler.registerOnCmdChannelUpdate(service, true);
        eventHandler.registerOnCmdChannelRemove(service, true);
        eventHandler.registerOnCmdServerUpdate(service, true);
        eventHandler.registerOnCmdFileNew(service, true);
        eventHandler.registerOnCmdFileRemove(service, true);

        eventHandler.registerOnUserStateChange(service, true);
        eventHandler.registerOnVoiceActivation(service, true);
        eventHandler.registerOnFileTransfer(service, true);
        eventHandler.registerOnStreamMediaFile(service, true);

        eventHandler.setDirectAudioBlockListener(new AudioBlockDispatcher(this));

        // Kind 0 is kept for connecting, and kind 1 is the poll scheduled at the end. Kind 2 runs
        // on the pump thread.
        connectRunnable = new ReconnectTask(this, 0);
        pollRunnable = new ReconnectTask(this, 1);

        channelTask = new ReconnectCountdown(this);
        channelTask.start();

        // The flag is set before the thread starts, so anything that checks pumpStarted sees the
        // pump as running.
        if (!this.pumpStarted) {
            this.pumpStarted = true;
            // For the key home, the thread is named TT-EventPump-home.
            eventPumpThread = new Thread(new ReconnectTask(this, 2), "TT-EventPump-" + serverKey);
            // Priority 9 is one step below Thread.MAX_PRIORITY.
            eventPumpThread.setPriority(9);
            eventPumpThread.start();
        }
        workHandler.postDelayed(pollRunnable, 1000);
    }
}
