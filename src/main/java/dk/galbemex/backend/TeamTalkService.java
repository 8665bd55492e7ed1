package dk.galbemex.backend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import dk.galbemex.BannedUser;
import dk.galbemex.Channel;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.FileTransfer;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.RemoteFile;
import dk.galbemex.ServerProperties;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.events.ExtendedTeamTalkEventHandler;
import dk.galbemex.gui.AutoAwayPermissionHelper;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.VibrationPatternPreference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.listeners.MainActivityRunnable;
import app.listeners.ServerEntryCheckListener;
import app.messaging.AudioCapture;
import app.messaging.AudioFocusHandler;
import app.messaging.AudioModeListener;
import app.messaging.BluetoothScoController;
import app.messaging.BluetoothScoListener;
import app.messaging.ConnectionStatusTask;
import app.messaging.EffectsProcessor;
import app.messaging.IntBox;
import app.messaging.PlaybackController;
import app.messaging.PreferenceListener;
import app.messaging.RelaySessionTask;
import app.messaging.ServerSession;
import app.messaging.ServiceAction;
import app.messaging.ServiceActionConsumer;
import app.messaging.ServiceBinder;
import app.messaging.ServiceHolder;
import app.messaging.ShakeDetector;
import app.messaging.TypingNotifyTask;
import app.messaging.WebLoginTask;
import app.ui.NetworkStateReceiver;

import testing.mrido1.gui.R;

/**
 * The background service: holds the connection to a server through the client SDK, one
 * ServerSession per client profile (keyed by the profile id), keeps its users, channels, messages and transfers, and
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
        ClientEventListener.OnFileTransferListener, ClientEventListener.OnStreamMediaFileListener,
        BluetoothScoListener {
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
    /** Hears the calls while connected (listenForCalls); the disconnect (ServiceAction 1) stops it. */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            pauseForCall(state != TelephonyManager.CALL_STATE_IDLE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        activeProfile = profileId = ClientPrefs.getActiveProfileId(this);
        ttclient = new TeamTalk5();
        playbackController = new PlaybackController();
        bluetoothSco = new BluetoothScoController(this);
        networkStateReceiver = new NetworkStateReceiver(1, this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(networkStateReceiver, filter);
        ClientPrefs.getGlobalPrefs(this).registerOnSharedPreferenceChangeListener(preferenceListener);
        startIdleAndHeadsetWatch();
        startCapture();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        shuttingDown = true;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        disconnectNow();
        for (ServerSession session : sessions.values()) {
            session.taskQueue.close();
            session.pumpStarted = false;
            session.channelTask.cancel();
            session.workHandler.removeCallbacks(session.pollRunnable);
        }
        unregisterReceiver(networkStateReceiver);
        stopIdleAndHeadsetWatch();
        ClientPrefs.getGlobalPrefs(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        audioCapture.release();
        super.onDestroy();
    }

    // Connection

    /** Connects to a server entry: one session for it, then the connect, login and join follow its events. */
    public void connect(ServerEntry entry) {
        if (ttclient != null && (ttclient.getFlags() & 0x6000) != 0) {
            disconnectNow();
        }
        serverEntry = entry;
        // One session per client profile: its key is the profile id, which also opens its settings.
        activeServerKey = activeSessionKey = eventTarget = profileId;
        ServerSession session = sessions.get(activeSessionKey);
        if (session == null) {
            session = new ServerSession(this, activeSessionKey);
            session.userMap = users;
            sessions.put(activeSessionKey, session);
        }
        session.serverEntry = entry;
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
        if (entry == null || ttclient == null || !autoReconnect) {
            return false;
        }
        return ttclient.connect(entry.ipaddr, entry.tcpport, entry.udpport, entry.encrypted);
    }

    /** The session's ReconnectTask (kind 0) opens the connection again after the delay. */
    public void scheduleReconnect() {
        if (primarySession == null) {
            return;
        }
        mainHandler.removeCallbacks(primarySession.connectRunnable);
        if (autoReconnect && !shuttingDown) {
            mainHandler.postDelayed(primarySession.connectRunnable, RECONNECT_DELAY_MSEC);
        }
    }

    public void setAutoReconnect(boolean enable) {
        autoReconnect = enable;
        if (!enable && primarySession != null) {
            mainHandler.removeCallbacks(primarySession.connectRunnable);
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
        String nickname = entry.nickname.isEmpty() ? getPrefs().getString("nickname", userName) : entry.nickname;
        return ttclient.doLoginEx(nickname, entry.username, entry.password, getString(R.string.app_name) + ClientPrefs.CLIENT_MARKER);
    }

    /** Disconnects at once and stops reconnecting. */
    public void disconnectNow() {
        setAutoReconnect(false);
        new ServiceAction(this, 1).run();
    }

    public void clearSessionState() {
        loginPending = joinPending = channelJoined = autoAway = false;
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

    /** The session of a client profile (the key is the profile id), null when it has none. */
    public ServerSession getSession(String key) {
        return sessions.get(key);
    }

    public ServerSession getProfileSession(String key) {
        return getSession(key);
    }

    public ServerEntry getServerEntry(String key) {
        ServerSession session = sessions.get(key);
        return session != null ? session.serverEntry : null;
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

    /** The settings of the session's profile: a session key is a profile id. */
    public SharedPreferences getServerPreferences(String key) {
        return ClientPrefs.openProfilePrefs(this, key);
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
            userRecordingFolder = "";
            users.values().forEach(this::recordUser);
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

    /**
     * Keeps the own status while logged in and runs auto-away; the poll, the screen and motion call
     * it. With auto-away on and the screen off, idle for the profile's away time turns an available
     * status away (the status message stays); activity turns it back.
     */
    public void refreshPresence() {
        User me = users.get(ttclient.getMyUserID());
        if (me == null) {
            return;
        }
        refreshUser(me);
        long awayMillis;
        try {
            awayMillis = 1000L * Integer.parseInt(ClientPrefs.openProfilePrefs(this, activeProfile)
                    .getString("auto_away_seconds", getString(R.string.pref_default_auto_away_seconds)).trim());
        } catch (NumberFormatException e) {
            awayMillis = 0;
        }
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        boolean away = awayMillis > 0 && AutoAwayPermissionHelper.isAutoAwayEnabled(this)
                && !powerManager.isInteractive()
                && SystemClock.elapsedRealtime() - ElapsedClock.lastInteractionAt >= awayMillis;
        int mode = me.nStatusMode & 0xFF;
        if (away != autoAway) {
            autoAway = away && mode == 0;
            if (autoAway || !away && mode == 1) {
                changeStatus(me.nStatusMode & ~0xFF | (away ? 1 : 0), me.szStatusMsg);
            }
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
        refreshAudioFocus();
        updateCapture();
    }

    public void enableVoiceActivation(boolean enable) {
        ttclient.enableVoiceActivation(enable && !getPrefs().getBoolean("voice_activation_disabled_checkbox", false));
        refreshAudioFocus();
        updateCapture();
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
        refreshAudioFocus();
        updateCapture();
    }

    public void restartSoundDevices() {
        ttclient.closeSoundInputDevice();
        audioCapture.restartCapture();
    }

    /** The app's own microphone capture; the chosen voice effect and echo/reverb levels are the ones saved last. */
    public AudioCapture audioCapture;

    private void startCapture() {
        audioCapture = new AudioCapture(this);
        SharedPreferences prefs = ClientPrefs.getGlobalPrefs(this);
        EffectsProcessor.state = new IntBox(Math.max(1, prefs.getInt("voice_changer_mode", 0) + 1));
        EffectsProcessor.setParameters(prefs.getInt("voice_echo_level", EffectsProcessor.stage1Amount),
                prefs.getInt("voice_reverb_level", EffectsProcessor.stage2Amount),
                prefs.getInt("voice_reverb_room_size", EffectsProcessor.sizeAmount),
                prefs.getBoolean("voice_echo_enabled", EffectsProcessor.stage1Enabled),
                prefs.getBoolean("voice_reverb_enabled", EffectsProcessor.stage2Enabled));
    }

    /** The capture records while this user transmits or voice activation is on, and hands the voice to the client. */
    public void updateCapture() {
        if (isTransmitting() || isVoiceActivated()) {
            audioCapture.start(ttclient);
        } else {
            audioCapture.stop(ttclient);
        }
    }

    public void setAudioActive(boolean enable) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(enable ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    /** Asks for the audio focus (AudioFocusHandler hears its changes), or gives it back. */
    public void updateAudioFocus(boolean request) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!request) {
            releaseAudioFocus();
        } else if (audioFocus != AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /** The app's audio (transmitting, voice activation, the joined channel's playback) holds the focus. */
    public void refreshAudioFocus() {
        updateAudioFocus(isTransmitting() || isVoiceActivated() || playbackController.active);
    }

    public void releaseAudioFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusHandler);
        audioFocus = 0;
    }

    public void onFocusGained() {
        audioFocus = AudioManager.AUDIOFOCUS_GAIN;
    }

    public void restoreAudioMode(boolean speaker) {
        bluetoothSco.stopSco();
    }

    public void refreshAudioRoute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A phone call keeps the route the phone gives it.
        if (audioManager.getMode() == AudioManager.MODE_NORMAL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(!scoStarted);
        }
        if (mainActivity != null) {
            mainActivity.updateSpeakerButton(mainActivity.binding.speakerBtn);
        }
    }

    /** Set while auto-away has made the own status away. */
    public boolean autoAway;
    /** Motion counts as activity for auto-away. */
    public ShakeDetector shakeDetector;
    public final AudioModeListener audioModeListener = new AudioModeListener(this);

    /**
     * Auto-away hears motion; the Bluetooth controller hears Bluetooth headsets connect or
     * disconnect, keeps the headset profile and routes through this service; a change of audio
     * mode recomputes the route.
     */
    public void startIdleAndHeadsetWatch() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.callback = new ServiceHolder(this);
        shakeDetector.startListening();
        bluetoothSco.listeners.add(this);
        IntentFilter headsetFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(bluetoothSco.headsetReceiver, headsetFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothSco.audioManager.addOnModeChangedListener(getMainExecutor(), audioModeListener);
        }
        enableBluetoothSco();
    }

    /** SCO and the headset profile need the Bluetooth permission: read at start and when the main screen gets it granted. */
    public void enableBluetoothSco() {
        bluetoothSco.enabled = checkSelfPermission(AppPermission.BLUETOOTH.permissionName)
                == PackageManager.PERMISSION_GRANTED;
        if (bluetoothSco.enabled && bluetoothSco.bluetoothAdapter != null) {
            bluetoothSco.bluetoothAdapter.getProfileProxy(this, bluetoothSco.scoStateListener, BluetoothProfile.HEADSET);
        }
    }

    public void stopIdleAndHeadsetWatch() {
        shakeDetector.stopListening();
        unregisterReceiver(bluetoothSco.headsetReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothSco.audioManager.removeOnModeChangedListener(audioModeListener);
        }
        bluetoothSco.stopSco();
        if (bluetoothSco.headset != null) {
            bluetoothSco.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothSco.headset);
        }
    }

    /** Records each user's voice into its own file in a folder (the SDK's per-user recording); the files grow as users talk. */
    public boolean startStreamRecording(File folder, int format, boolean perUser) {
        recording = joinedChannel != null && folder.isDirectory();
        streamPath = recording ? folder.getAbsolutePath() : "";
        userRecordingFolder = recording && perUser ? streamPath : "";
        userRecordingFormat = format;
        users.values().forEach(this::recordUser);
        return recording;
    }

    /** The folder and format of the per-user recording, "" when there is none. */
    public String userRecordingFolder = "";
    public int userRecordingFormat;

    /** Points the SDK's recording of the user's voice at the folder, or ends it when there is none. */
    public void recordUser(User user) {
        ttclient.setUserMediaStorageDir(user.nUserID, userRecordingFolder, "%nickname%-%userid%", userRecordingFormat);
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
        File sound = new SoundThemeStore(this).themeSound(getServerPreferences(key), names);
        MediaPlayer player = sound != null ? MediaPlayer.create(this, Uri.fromFile(sound)) : null;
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

    /** Says a text at once: the screen reader announces it on the main screen, else text-to-speech. */
    public void announce(String key, String text) {
        voiceLogs.add(text);
        if (mainActivity != null) {
            mainActivity.announce(text);
        } else {
            queuedTexts.accept(text);
            speakQueue();
        }
    }

    /** The events' texts: queued for text-to-speech (kind 0), or announced (kind 1, through announce). */
    public final ServiceActionConsumer queuedTexts = new ServiceActionConsumer(this, 0);
    public final ServiceActionConsumer announcedTexts = new ServiceActionConsumer(this, 1);
    /** The intercept sounds (kinds 3 to 8) of the peer subscriptions INTERCEPTS: text, channel, voice, video, desktop, media. */
    public final ServiceActionConsumer[] interceptSounds = {new ServiceActionConsumer(this, 3),
            new ServiceActionConsumer(this, 4), new ServiceActionConsumer(this, 5),
            new ServiceActionConsumer(this, 6), new ServiceActionConsumer(this, 7),
            new ServiceActionConsumer(this, 8)};
    private static final int[] INTERCEPTS = {0x10000, 0x20000, 0x100000, 0x200000, 0x400000, 0x1000000};
    /** The platform's text-to-speech, created for the first text to speak; it speaks once its engine is ready. */
    public TextToSpeech textToSpeech;
    public boolean speechReady;

    /** An event of the active session: its sound from the chosen theme, and its text, if any, spoken. */
    public void onEventFeedback(String name, String text) {
        playEventSound(activeServerKey, null, SoundThemeStore.rawResourceFor(name), true, new String[]{name});
        if (text != null) {
            announcedTexts.accept(text);
        }
    }

    /** Reads the message queue: each waiting text is spoken in turn once the engine is ready. */
    public void speakQueue() {
        if (messageQueue.isEmpty()) {
            return;
        }
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, status -> {
                speechReady = status == TextToSpeech.SUCCESS;
                speakQueue();
            });
        }
        while (speechReady && !messageQueue.isEmpty()) {
            textToSpeech.speak(messageQueue.remove(0).szMessage, TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    /** A user's update: an intercept of this client's text, voice, ... that starts or ends plays its sound. */
    public void notifyIntercepts(User before, User user) {
        for (int i = 0; i < INTERCEPTS.length; i++) {
            boolean was = before != null && (before.uPeerSubscriptions & INTERCEPTS[i]) != 0;
            if (was != ((user.uPeerSubscriptions & INTERCEPTS[i]) != 0)) {
                interceptSounds[i].accept(!was);
            }
        }
    }

    /**
     * Another user's event, once this client is in a channel (the users listed at login are no
     * event); with a channel (not 0), only for the channel this client is in.
     */
    public void userFeedback(String name, int text, User user, int channelId) {
        if (channelJoined && user.nUserID != ttclient.getMyUserID()
                && (channelId == 0 || joinedChannel != null && channelId == joinedChannel.nChannelID)) {
            onEventFeedback(name, getString(text, user.szNickname));
        }
    }

    /** A message from another user: private, channel or broadcast, with its sound and text; a private one vibrates. */
    public void messageFeedback(TextMessage m) {
        if (m.bMore || m.nFromUserID == ttclient.getMyUserID() || m.nMsgType < 1 || m.nMsgType > 3) {
            return;
        }
        User sender = users.get(m.nFromUserID);
        String[] events = {"user_msg", "channel_msg", "broadcast_msg"};
        int[] texts = {R.string.event_private_message, R.string.event_channel_message, R.string.event_broadcast_message};
        onEventFeedback(events[m.nMsgType - 1], getString(texts[m.nMsgType - 1], sender != null ? sender.szNickname : m.szFromUsername, m.szMessage));
        if (m.nMsgType == 1) {
            vibrateForMessage();
        }
    }

    /** A private message runs the chosen vibration pattern ("private_message_vibration"). */
    public void vibrateForMessage() {
        SharedPreferences prefs = getServerPreferences(activeServerKey);
        VibrationPatternPreference.playPattern(this, prefs.getString("private_message_vibration", "default"), prefs);
    }

    public static void notifyStatus(TeamTalkService service) {
        service.showConnectionNotification((service.ttclient.getFlags() & 0x8000) != 0);
    }

    /** Posts (show) or removes the connection notification; while it shows, the service runs started, in the foreground. */
    public void showConnectionNotification(boolean show) {
        statusText = show && serverEntry != null ? serverEntry.servername : "";
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            manager.cancel(CONNECTION_NOTIFICATION_ID);
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CONNECTION_CHANNEL_ID,
                getString(R.string.connection_notif_channel_name), NotificationManager.IMPORTANCE_LOW));
        Intent open = ClientPrefs.putProfileId(new Intent(this, MainActivity.class), activeSessionKey);
        Notification notification = new NotificationCompat.Builder(this, CONNECTION_CHANNEL_ID)
                .setSmallIcon(R.drawable.teamtalk_blue).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.connection_notif_text, statusText)).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ContextCompat.startForegroundService(this, new Intent(this, TeamTalkService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With the permission to record, the microphone type keeps the capture going with the screens closed.
            startForeground(CONNECTION_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    | (checkSelfPermission(AppPermission.RECORD_AUDIO.permissionName) == PackageManager.PERMISSION_GRANTED
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0));
        } else {
            startForeground(CONNECTION_NOTIFICATION_ID, notification);
        }
    }

    public static final String CONNECTION_CHANNEL_ID = "connection";
    public static final int CONNECTION_NOTIFICATION_ID = 1;

    /** Disconnected: the notification goes and the service no longer runs started. */
    public void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }

    // Calls

    private boolean inCall, transmittingBeforeCall, voiceActivatedBeforeCall;

    /** Connected: with the permission to read the phone state, phoneStateListener hears the calls. */
    public void listenForCalls() {
        if (phoneListenerRegistered || checkSelfPermission(AppPermission.READ_PHONE_STATE.permissionName) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        transmittingBeforeCall = voiceActivatedBeforeCall = false;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListenerRegistered = true;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /** A call ringing or taken stops transmission and mutes the sound output; its end brings both back. */
    public void pauseForCall(boolean call) {
        ttclient.setSoundOutputMute(call);
        if (call == inCall) {
            return;
        }
        inCall = call;
        if (call) {
            transmittingBeforeCall = isTransmitting();
            voiceActivatedBeforeCall = isVoiceActivated();
            stopTransmitting();
        } else if (transmittingBeforeCall || voiceActivatedBeforeCall) {
            resumeTransmission(!transmittingBeforeCall);
        }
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
        EffectsProcessor.lastState = null;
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
            mainHandler.post(new MainActivityRunnable(mainActivity, 2));
        }
    }

    /**
     * After login: the session's end-to-end client starts whatever the route; the profile's clean_private_messaging
     * setting only chooses it ("tt" through the voice server, "wss" through the web relay).
     */
    public void startRelay(int myUserId) {
        ServerSession session = sessions.get(activeSessionKey);
        // Peers on the relay find each other by the voice server's address.
        if (session != null) {
            session.taskQueue.start(serverEntry.ipaddr + ":" + serverEntry.tcpport, myUserId);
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
        listenForCalls();
        bluetoothSco.startSco();
        connectivityCache.put("default", true);
        if (ServerEntryCheckListener.WEB_LOGIN_USERNAME.equals(serverEntry.username) && serverEntry.password.isEmpty()) {
            new WebLoginTask(this).execute();
        } else {
            login();
        }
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
        onEventFeedback("serverlost", getString(R.string.event_server_lost));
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
        // A refused login ends the attempt; the server list shows the server's text.
        if (loginPending) {
            disconnectNow();
        }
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
        // The status with the gender of the profile's settings, as the status dialog sends it.
        runOnSession(activeSessionKey, new ConnectionStatusTask(this, serverEntry.statusmsg,
                ClientPrefs.applyGenderMode(0, ClientPrefs.getGenderMode(getPrefs())), !serverEntry.statusmsg.isEmpty()));
        showConnectionNotification(true);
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
        userFeedback("logged_on", R.string.event_user_logged_in, user, 0);
        users.put(user.nUserID, user);
        if (recording && !userRecordingFolder.isEmpty()) {
            recordUser(user);
        }
    }

    @Override
    public void onCmdUserLoggedOut(User user) {
        userFeedback("logged_off", R.string.event_user_logged_out, user, 0);
        releaseUser(user);
        ServerSession session = sessions.get(activeSessionKey);
        if (session != null) {
            session.taskQueue.postTask(new RelaySessionTask(session.taskQueue, user.nUserID, 4));
        }
        users.remove(user.nUserID);
    }

    @Override
    public void onCmdUserUpdate(User user) {
        notifyIntercepts(users.get(user.nUserID), user);
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            setMyself(user);
        }
    }

    @Override
    public void onCmdUserJoinedChannel(User user) {
        userFeedback("newuser", R.string.event_user_joined, user, user.nChannelID);
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            joinPending = false;
            channelJoined = true;
            playbackController.resumePlayback();
            refreshAudioFocus();
            joinedChannel = channels.get(user.nChannelID);
            setMyself(user);
            channelPath = lastChannelPath = ttclient.getChannelPath(user.nChannelID);
            channelName = currentChannel = joinedChannel != null ? joinedChannel.szName : "";
            pendingJoinChannel = null;
            if (serverEntry != null && serverEntry.rememberLastChannel) {
                serverEntry.channel = channelPath;
                ClientPrefs.saveLastChannel(this, profileId, serverEntry, channelPath, lastChannelPassword);
            }
        }
    }

    @Override
    public void onCmdUserLeftChannel(int channelId, User user) {
        userFeedback("removeuser", R.string.event_user_left, user, channelId);
        users.put(user.nUserID, user);
        if (user.nUserID == ttclient.getMyUserID()) {
            joinedChannel = null;
            channelJoined = false;
            playbackController.unregister(null);
            refreshAudioFocus();
        }
    }

    @Override
    public void onCmdUserTextMessage(TextMessage textmessage) {
        messageFeedback(textmessage);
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
        if (channelJoined) {
            onEventFeedback("fileupdate", null);
        }
        remoteFiles.put(remotefile.nFileID, remotefile);
        if (mainActivity != null) {
            mainActivity.fileListState.load();
        }
    }

    @Override
    public void onCmdFileRemove(RemoteFile remotefile) {
        if (channelJoined) {
            onEventFeedback("fileupdate", null);
        }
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
        if (transfer.nStatus == 3) {
            onEventFeedback("filetx_complete", null);
        }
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
