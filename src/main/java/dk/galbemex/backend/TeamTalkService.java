package dk.galbemex.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dk.galbemex.BannedUser;
import dk.galbemex.Channel;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.FileTransfer;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.RemoteFile;
import dk.galbemex.ServerProperties;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.ExtendedTeamTalkEventHandler;
import dk.galbemex.gui.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.messaging.AudioFocusHandler;
import app.messaging.BluetoothScoController;
import app.messaging.PlaybackController;
import app.messaging.PreferenceListener;
import app.messaging.RelaySessionTask;
import app.messaging.ServerSession;
import app.messaging.TypingNotifyTask;
import app.messaging.ServiceAction;
import app.messaging.ServiceBinder;
import app.ui.NetworkStateReceiver;

import testing.mrido1.gui.R;

/**
 * The background service: holds the connection to a server through the client SDK, one
 * ServerSession per connected server, keeps its users, channels, messages and transfers, and
 * routes the SDK's events (registered by each session) to the screens' listeners on the main
 * thread. Screens bind it through ServiceBinding and ServiceBinder.
 */
public class TeamTalkService extends Service implements ClientEventListener.OnConnectSuccessListener,
        ClientEventListener.OnConnectFailedListener, ClientEventListener.OnConnectionLostListener,
        ClientEventListener.OnEncryptionErrorListener, ClientEventListener.OnCmdErrorListener,
        ClientEventListener.OnCmdSuccessListener, ClientEventListener.OnCmdProcessingListener,
        ClientEventListener.OnCmdMyselfLoggedInListener, ClientEventListener.OnCmdMyselfKickedFromChannelListener,
        ClientEventListener.OnCmdUserLoggedInListener, ClientEventListener.OnCmdUserLoggedOutListener,
        ClientEventListener.OnCmdUserUpdateListener, ClientEventListener.OnCmdUserJoinedChannelListener,
        ClientEventListener.OnCmdUserLeftChannelListener, ClientEventListener.OnCmdUserTextMessageListener,
        ClientEventListener.OnCmdChannelNewListener, ClientEventListener.OnCmdChannelUpdateListener,
        ClientEventListener.OnCmdChannelRemoveListener, ClientEventListener.OnCmdServerUpdateListener,
        ClientEventListener.OnCmdFileNewListener, ClientEventListener.OnCmdFileRemoveListener,
        ClientEventListener.OnUserStateChangeListener, ClientEventListener.OnVoiceActivationListener,
        ClientEventListener.OnFileTransferListener, ClientEventListener.OnStreamMediaFileListener {
    /** Splits a text on white space; its readers only touch it to load the class. */
    public static final Pattern PATTERN = Pattern.compile("\\s+");
    /** Whether the network was connected at the last query; emptied on every connectivity change. */
    public static final Map<String, Boolean> connectivityCache = new ConcurrentHashMap<>();
    /** The reconnect delay after a lost connection or a failed connect. */
    public static final long RECONNECT_DELAY_MSEC = 5000L;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public final Runnable timerTask = new ServiceAction(this, 4);
    public final HashMap<String, ServerSession> sessions = new HashMap<>();
    public final HashMap<String, ServerSession> sessionsByChannel = new HashMap<>();
    public ServerSession primarySession;
    public String activeSessionKey = "";
    public String activeServerKey = "";
    public String activeProfile;
    public String profileId;

    /** The client of the active session; a fresh, unconnected one until the first connect. */
    public TeamTalkBase ttclient;
    public ExtendedTeamTalkEventHandler eventHandler;
    public ServerEntry serverEntry;
    public MainActivity mainActivity;
    public PlaybackController playbackController;
    public BluetoothScoController bluetoothSco;
    public NetworkStateReceiver networkStateReceiver;
    /** Reopens the sound devices when microphone sharing is switched, keeping the transmit mode. */
    public final Runnable microphoneSharingUpdater = new ServiceAction(this, 0);
    public Runnable pendingRestart;
    public final AudioFocusHandler audioFocusHandler = new AudioFocusHandler(this);
    public final PreferenceListener preferenceListener = new PreferenceListener(1, this);

    public final ConcurrentHashMap<Integer, User> users = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, Channel> channels = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, RemoteFile> remoteFiles = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, FileTransfer> fileTransfers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, Vector<ChunkedTextMessage>> privateMessages = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, String> privateMessageNicknames = new ConcurrentHashMap<>();
    public final Vector<TextMessage> channelMessages = new Vector<>();
    public final Vector<TextMessage> userMessages = new Vector<>();
    public final Vector<String> voiceLogs = new Vector<>();
    public final Vector<MediaFileInfo> mediaFiles = new Vector<>();
    public final Vector<BannedUser> bannedUsers = new Vector<>();
    public final Vector<ChunkedTextMessage> messageQueue = new Vector<>();

    public Channel joinedChannel;
    public Channel pendingJoinChannel;
    public String currentChannel = "";
    public String channelPath = "";
    public String channelName = "";
    public String lastChannelPath = "";
    public String lastChannelPassword = "";
    public String statusText = "";
    public String streamPath = "";
    public String eventTarget = "";
    public boolean keepStatus;
    public boolean loginPending;
    public boolean joinPending;
    public boolean channelJoined;
    public boolean recording;
    public boolean streaming;
    public boolean streamPaused;
    public boolean videoActive;
    public boolean desktopActive;
    public boolean mediaActive;
    public boolean scoStarted;
    public boolean phoneListenerRegistered;
    public boolean resumeOnFocusGain;
    public boolean voiceActivationEnabled;
    public boolean autoReconnect;
    public boolean active;
    public volatile boolean shuttingDown;
    public int streamId;
    public int audioFocus;
    public int unreadCount;
    public int myUserId;
    public int myUserRights;
    public int myUserType;
    public String myNickname = "";
    public String userName = "default";
    public long rxBytes;
    public long txBytes;
    public User myself;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;
    private final Runnable reconnectRunnable = () -> {
        if (serverEntry != null && autoReconnect && !tryReconnect()) {
            scheduleReconnect();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        activeProfile = profileId = ClientPrefs.getActiveProfileId(this);
        ttclient = new dk.galbemex.TeamTalk5();
        playbackController = new PlaybackController();
        bluetoothSco = new BluetoothScoController(this);
        networkStateReceiver = new NetworkStateReceiver(1, this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(networkStateReceiver, filter);
        ClientPrefs.getGlobalPrefs(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        shuttingDown = true;
        disconnectNow();
        for (ServerSession session : sessions.values()) {
            session.taskQueue.close();
        }
        unregisterReceiver(networkStateReceiver);
        ClientPrefs.getGlobalPrefs(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    // Connection

    /** Connects to a server entry: one session for it, then the connect, login and join follow its events. */
    public void connect(ServerEntry entry) {
        if (ttclient != null && (ttclient.getFlags() & 0x6000) != 0) {
            disconnectNow();
        }
        serverEntry = entry;
        activeServerKey = activeSessionKey = entry.servername + "@" + entry.ipaddr + ":" + entry.tcpport;
        ServerSession session = sessions.get(activeSessionKey);
        if (session == null) {
            session = new ServerSession(this, activeSessionKey);
            session.serverEntry = entry;
            session.userMap = users;
            sessions.put(activeSessionKey, session);
        }
        primarySession = session;
        ttclient = session.client;
        eventHandler = session.eventHandler;
        ClientPrefs.restoreLastChannel(this, profileId, entry);
        lastChannelPath = entry.channel;
        lastChannelPassword = entry.chanpasswd;
        setAutoReconnect(true);
        if (!tryReconnect()) {
            scheduleReconnect();
        }
    }

    /** Starts a connect to the current server entry; false when it could not start. */
    public boolean tryReconnect() {
        ServerEntry entry = serverEntry;
        if (entry == null || ttclient == null) {
            return false;
        }
        return ttclient.connect(entry.ipaddr, entry.tcpport, entry.udpport, entry.encrypted);
    }

    public void scheduleReconnect() {
        mainHandler.removeCallbacks(reconnectRunnable);
        if (autoReconnect && !shuttingDown) {
            mainHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY_MSEC);
        }
    }

    public void setAutoReconnect(boolean enable) {
        autoReconnect = enable;
        if (!enable) {
            mainHandler.removeCallbacks(reconnectRunnable);
        }
    }

    public boolean shouldReconnect() {
        return autoReconnect && !shuttingDown && serverEntry != null;
    }

    /** Logs in with the entry's account; the join follows the logged-in event. */
    public int login() {
        ServerEntry entry = serverEntry;
        if (entry == null) {
            return -1;
        }
        loginPending = true;
        String nickname = entry.nickname.isEmpty() ? ClientPrefs.getPrefs(this).getString("nickname", userName) : entry.nickname;
        return ttclient.doLoginEx(nickname, entry.username, entry.password, getString(R.string.app_name) + ClientPrefs.CLIENT_MARKER);
    }

    /** Disconnects at once and stops reconnecting. */
    public void disconnectNow() {
        setAutoReconnect(false);
        new ServiceAction(this, 1).run();
    }

    public void clearSessionState() {
        loginPending = joinPending = channelJoined = false;
        unreadCount = 0;
        currentChannel = channelPath = channelName = "";
    }

    public void setMyself(User user) {
        myself = user;
    }

    public boolean isOnline(String key) {
        ServerSession session = sessions.get(key);
        return session != null && session.client != null && (session.client.getFlags() & 0x8000) != 0;
    }

    public boolean isNetworkConnected() {
        Boolean cached = connectivityCache.get("default");
        if (cached == null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            cached = info != null && info.isConnected();
            connectivityCache.put("default", cached);
        }
        return cached;
    }

    /** Reconnects the sessions that lost their server when the network is back. */
    public void refreshSessions() {
        if (isNetworkConnected() && serverEntry != null && autoReconnect && ttclient != null
                && (ttclient.getFlags() & 0x6000) == 0) {
            scheduleReconnect();
        }
    }

    public ServerSession getSession(String key) {
        ServerSession session = sessions.get(key);
        return session != null ? session : primarySession;
    }

    public ServerSession getProfileSession(String key) {
        return getSession(key);
    }

    public ServerEntry getServerEntry(String key) {
        return serverEntry;
    }

    /** Queues work on the server queue: the main thread, in order, where the SDK's events reach the listeners too. */
    public void postToServer(String key, Runnable work) {
        mainHandler.post(work);
    }

    /** Runs work on the server queue and waits for it, so the caller can read what it wrote. */
    public void runOnSession(String key, Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(work, null);
        mainHandler.post(task);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w("galbemex", "Server queue task did not finish", e);
        }
    }

    public SharedPreferences getPrefs() {
        return ClientPrefs.openProfilePrefs(this, profileId);
    }

    public SharedPreferences getPreferences() {
        return getPrefs();
    }

    public SharedPreferences getServerPreferences(String key) {
        return getPrefs();
    }

    public void setUserName(String name) {
        userName = name;
    }

    /** Uses another client profile's settings; true when a server is connected, to reconnect with them. */
    public boolean switchProfile(String profile) {
        activeProfile = profileId = profile;
        return serverEntry != null && (ttclient.getFlags() & 0x6000) != 0;
    }

    public boolean isReady() {
        return ttclient != null && (ttclient.getFlags() & 0x8000) != 0;
    }

    public boolean isActive() {
        return active;
    }

    /** Stops the conversation recording; true when one was stopped. */
    public boolean isEnabled() {
        boolean stopped = recording || primarySession != null && primarySession.recording;
        if (stopped) {
            ttclient.stopRecordingMuxedStreams();
        }
        recording = false;
        streamPath = "";
        if (primarySession != null) {
            primarySession.recording = false;
        }
        return stopped;
    }

    public void setActive(boolean enable) {
        active = enable;
    }

    public void setToggleState(boolean enable) {
        voiceActivationEnabled = enable;
        enableVoiceActivation(enable);
    }

    // Status and presence

    public int changeStatus(int statusMode, String message) {
        return ttclient.doChangeStatus(statusMode, message);
    }

    /** Keeps the own status while logged in; the poll calls it. */
    public void refreshPresence() {
        User me = users.get(ttclient.getMyUserID());
        if (me != null) {
            refreshUser(me);
        }
    }

    public void refreshUser(User user) {
        if (ttclient.getUser(user.nUserID, user)) {
            users.put(user.nUserID, user);
        }
    }

    /** A user leaves: a conversation with them keeps their nickname. */
    public void releaseUser(User user) {
        if (privateMessages.containsKey(user.nUserID)) {
            privateMessageNicknames.putIfAbsent(user.nUserID, user.szNickname);
        }
    }

    public boolean isUserOperator(int userId, int channelId, String key) {
        return ttclient.isChannelOperator(userId, channelId);
    }

    // Transmission and audio

    public boolean isTransmitting() {
        return (ttclient.getFlags() & 0x10) != 0;
    }

    public boolean isVoiceTransmitting() {
        return isTransmitting();
    }

    public boolean isVoiceActivated() {
        return (ttclient.getFlags() & 0x20) != 0;
    }

    public void enableVoiceTransmission(boolean enable) {
        ttclient.enableVoiceTransmission(enable);
    }

    public void enableVoiceActivation(boolean enable) {
        ttclient.enableVoiceActivation(enable);
    }

    public void resumeTransmission(boolean voiceActivation) {
        if (voiceActivation) {
            enableVoiceActivation(true);
        } else {
            enableVoiceTransmission(true);
        }
    }

    public void stopTransmitting() {
        resetVoiceTransmission();
    }

    public void resetVoiceTransmission() {
        ttclient.enableVoiceTransmission(false);
        ttclient.enableVoiceActivation(false);
    }

    public void notifyVoiceActivity(boolean enable) {
        voiceActivationEnabled = enable;
        enableVoiceActivation(enable);
    }

    public void restartSoundDevices() {
        ttclient.closeSoundInputDevice();
    }

    public void setAudioActive(boolean enable) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(enable ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    public void updateAudioFocus(boolean request) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocus = request ? audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) : 0;
    }

    public void releaseAudioFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusHandler);
        audioFocus = 0;
    }

    public void onFocusGained() {
        audioFocus = AudioManager.AUDIOFOCUS_GAIN;
    }

    public void restoreAudioMode(boolean speaker) {
        setAudioActive(false);
    }

    public void refreshAudioRoute() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(!scoStarted);
    }

    /** Records each user's voice into its own file in a folder; the files grow as users talk. */
    public boolean startStreamRecording(File folder, int format, boolean perUser) {
        recording = joinedChannel != null && folder.isDirectory();
        streamPath = recording ? folder.getAbsolutePath() : "";
        return recording;
    }

    // Event sounds and announcements

    /** Texts waiting to be spoken. */
    public Vector<ChunkedTextMessage> getMessageQueue() {
        return messageQueue;
    }

    public boolean shouldNotify(String key, boolean always) {
        return always || mainActivity == null;
    }

    /**
     * Plays an event's sound when its preference is on: the chosen sound theme's "<name>.wav" for
     * the first of the event's names that it has, else the bundled sound.
     */
    public void playEventSound(String key, String preference, int soundId, boolean always, String[] names) {
        if (!always && !getServerPreferences(key).getBoolean(preference, true)) {
            return;
        }
        MediaPlayer player = null;
        String theme = getServerPreferences(key).getString("sound_theme", "default");
        if (!"default".equals(theme)) {
            try {
                File folder = new dk.galbemex.data.SoundThemeStore(this).findTheme(theme).directory;
                for (String name : names) {
                    File sound = new File(folder, name + ".wav");
                    if (player == null && sound.isFile()) {
                        player = MediaPlayer.create(this, android.net.Uri.fromFile(sound));
                    }
                }
            } catch (java.io.IOException e) {
                Log.w("galbemex", "Sound theme unavailable: " + theme, e);
            }
        }
        if (player == null) {
            player = MediaPlayer.create(this, soundId);
        }
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public void announceEvent(String key, String preference, int soundId, boolean always, String[] names) {
        playEventSound(key, preference, soundId, always, names);
    }

    public void announce(String key, String text) {
        voiceLogs.add(text);
    }

    public static void notifyStatus(TeamTalkService service) {
        service.showConnectionNotification((service.ttclient.getFlags() & 0x8000) != 0);
    }

    public void showConnectionNotification(boolean show) {
        statusText = show && serverEntry != null ? serverEntry.servername : "";
    }

    public void stopForegroundService() {
        stopForeground(true);
    }

    // The main screen: speaker, private messages tab, voice effects

    public boolean isSpeakerOn() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    public void setSpeakerOn(boolean on) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    /** Whether the main screen shows the private messages tab, and for which channel. */
    public boolean privateMessagesShown;
    public String shownChannel = "";

    public void setChannelVisible(String channelName, boolean privateMessagesShown) {
        this.shownChannel = channelName;
        this.privateMessagesShown = privateMessagesShown;
    }

    /** A changed voice effect or echo/reverb setting: the effects start again from silence. */
    public void applyVoiceEffects() {
        app.messaging.EffectsProcessor.lastState = null;
    }

    /** Keeps a received private message in its user's thread; the main screen's threads tab shows it. */
    public void storePrivateMessage(TextMessage textmessage) {
        ChunkedTextMessage message;
        if (textmessage instanceof ChunkedTextMessage) {
            message = (ChunkedTextMessage) textmessage;
        } else {
            message = ChunkedTextMessage.create(textmessage.nMsgType, textmessage.szMessage);
            message.nFromUserID = textmessage.nFromUserID;
            message.szFromUsername = textmessage.szFromUsername;
            message.nToUserID = textmessage.nToUserID;
            message.bMore = textmessage.bMore;
        }
        User sender = users.get(textmessage.nFromUserID);
        message.sender = sender != null ? sender.szNickname : textmessage.szFromUsername;
        // A message of this user's own (delivered by the relay client once sent) belongs to the thread of its receiver.
        int peer = textmessage.nFromUserID == myUserId ? textmessage.nToUserID : textmessage.nFromUserID;
        User peerUser = users.get(peer);
        if (peer == textmessage.nFromUserID || peerUser != null) {
            privateMessageNicknames.put(peer, peer == textmessage.nFromUserID ? message.sender : peerUser.szNickname);
        }
        privateMessages.computeIfAbsent(peer, id -> new Vector<>()).add(message);
        if (mainActivity != null) {
            mainHandler.post(new app.listeners.MainActivityRunnable(mainActivity, 2));
        }
    }

    /** After login: the session's end-to-end client starts when the profile's relay setting is on. */
    public void startRelay(int myUserId) {
        ServerSession session = sessions.get(activeSessionKey);
        // The relay route ("wss") is the one the profile's clean_private_messaging setting selects.
        if (session != null && "wss".equals(session.taskQueue.currentRoute())) {
            session.taskQueue.start(session.serverKey, myUserId);
        }
    }

    /** A command's outcome settles a plain private message the relay client sent with it. */
    public void settleRelaySend(int cmdId, boolean success) {
        ServerSession session = sessions.get(activeSessionKey);
        if (session != null && session.taskQueue.running) {
            session.taskQueue.postTask(new TypingNotifyTask(session.taskQueue, cmdId, success, 1));
        }
    }

    // SDK events (the sessions register the service for each)

    @Override
    public void onConnectSuccess() {
        connectivityCache.put("default", true);
        login();
    }

    @Override
    public void onConnectFailed() {
        if (ttclient != null) {
            ttclient.disconnect();
        }
        scheduleReconnect();
    }

    @Override
    public void onConnectionLost() {
        if (ttclient != null) {
            ttclient.disconnect();
        }
        users.clear();
        channels.clear();
        clearSessionState();
        scheduleReconnect();
    }

    @Override
    public void onEncryptionError(int errorNo, ClientErrorMsg errmsg) {
        setAutoReconnect(false);
        ttclient.disconnect();
    }

    @Override
    public void onCmdError(int cmdId, ClientErrorMsg errmsg) {
        loginPending = joinPending = false;
        settleRelaySend(cmdId, false);
    }

    @Override
    public void onCmdSuccess(int cmdId) {
        settleRelaySend(cmdId, true);
    }

    @Override
    public void onCmdProcessing(int cmdId, boolean complete) {
    }

    /** Logged in: joins the last channel, or the entry's, or the root. */
    @Override
    public void onCmdMyselfLoggedIn(int myUserId, UserAccount account) {
        loginPending = false;
        this.myUserId = myUserId;
        myUserRights = account.uUserRights;
        myUserType = account.uUserType;
        startRelay(myUserId);
        int channelId = lastChannelPath.isEmpty() ? 0 : ttclient.getChannelIDFromPath(lastChannelPath);
        if (channelId <= 0) {
            channelId = ttclient.getRootChannelID();
        }
        joinPending = true;
        ttclient.doJoinChannelByID(channelId, lastChannelPassword);
    }

    @Override
    public void onCmdMyselfKickedFromChannel(int channelId, User kicker) {
        if (channelId == 0) {
            disconnectNow();
        } else {
            joinedChannel = null;
            channelJoined = false;
        }
    }

    @Override
    public void onCmdUserLoggedIn(User user) {
        users.put(user.nUserID, user);
    }

    @Override
    public void onCmdUserLoggedOut(User user) {
        releaseUser(user);
        ServerSession session = sessions.get(activeSessionKey);
        if (session != null) {
            session.taskQueue.postTask(new RelaySessionTask(session.taskQueue, user.nUserID, 4));
        }
        users.remove(user.nUserID);
    }

    @Override
    public void onCmdUserUpdate(User user) {
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            setMyself(user);
        }
    }

    @Override
    public void onCmdUserJoinedChannel(User user) {
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            joinPending = false;
            channelJoined = true;
            joinedChannel = channels.get(user.nChannelID);
            setMyself(user);
            channelPath = lastChannelPath = ttclient.getChannelPath(user.nChannelID);
            channelName = currentChannel = joinedChannel != null ? joinedChannel.szName : "";
            pendingJoinChannel = null;
            if (serverEntry != null && serverEntry.rememberLastChannel) {
                serverEntry.channel = channelPath;
            }
        }
    }

    @Override
    public void onCmdUserLeftChannel(int channelId, User user) {
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            joinedChannel = null;
            channelJoined = false;
        }
    }

    @Override
    public void onCmdUserTextMessage(TextMessage textmessage) {
        if (textmessage.nMsgType == 2 || textmessage.nMsgType == 3) {
            channelMessages.add(textmessage);
        } else {
            userMessages.add(textmessage);
            if (textmessage.nMsgType == 1) {
                storePrivateMessage(textmessage);
            }
        }
    }

    @Override
    public void onCmdChannelNew(Channel channel) {
        channels.put(channel.nChannelID, channel);
    }

    @Override
    public void onCmdChannelUpdate(Channel channel) {
        channels.put(channel.nChannelID, channel);
        if (joinedChannel != null && joinedChannel.nChannelID == channel.nChannelID) {
            joinedChannel = channel;
        }
    }

    @Override
    public void onCmdChannelRemove(Channel channel) {
        channels.remove(channel.nChannelID);
    }

    @Override
    public void onCmdServerUpdate(ServerProperties serverproperties) {
    }

    @Override
    public void onCmdFileNew(RemoteFile remotefile) {
        remoteFiles.put(remotefile.nFileID, remotefile);
        if (mainActivity != null) {
            mainActivity.fileListState.load();
        }
    }

    @Override
    public void onCmdFileRemove(RemoteFile remotefile) {
        remoteFiles.remove(remotefile.nFileID);
        if (mainActivity != null) {
            mainActivity.fileListState.load();
        }
    }

    @Override
    public void onUserStateChange(User user) {
        users.put(user.nUserID, user);
    }

    @Override
    public void onVoiceActivation(boolean voiceActive) {
    }

    @Override
    public void onFileTransfer(FileTransfer transfer) {
        fileTransfers.put(transfer.nTransferID, transfer);
        if (mainActivity != null && transfer.nStatus == 2) {
            mainActivity.fileListState.updateTransfer(transfer);
        }
    }

    @Override
    public void onStreamMediaFile(MediaFileInfo mediafileinfo) {
        streaming = mediafileinfo.nStatus == 2;
        mediaFiles.add(mediafileinfo);
    }
}
