/*
 * An in-process server model that client objects reach through connect, then drive through
 * command, the queries and the audio calls; every entry point locks the server instance, and reset
 * only swaps which instance new connections reach. A command takes the next id of its client and
 * queues CMD_PROCESSING (active), then runs the action. On success it queues CMD_SUCCESS and then
 * the events the action raised for that same client, which post held back in commandEvents; a
 * Refusal gives CMD_ERROR instead, and CMD_PROCESSING (inactive) always comes last. Other clients'
 * events go straight into their queues, and advance moves transfers, streams and recordings one
 * step per getMessage.
 */
package dk.galbemex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the maker's voice server, part of the client SDK stand-in: one in-process server
 * model that every client object in this JVM reaches. Its state (accounts, channels, users, bans,
 * files, server properties) is real, only commands change it, and each change reaches the client
 * objects concerned as events, delivered synchronously into their queues.
 *
 * Setting: the JVM system property {@value #SETTING} = "host:tcpport[:udpport]" names the address
 * of this machine's stand-in server (tests and the start command set it). Connecting to that host
 * and TCP port (and UDP port, when the setting has one) succeeds; any other address, or any address
 * while the property is unset, ends in the connect-failed event.
 *
 * Accounts at start: administrator "admin" / "admin"; default user "guest" / "guest" with the
 * rights the app's account editor gives new accounts. An empty username and password log in
 * anonymously with those rights too.
 *
 * Each client object shows up under its own address 127.0.0.n, so address bans tell clients apart.
 * File transfers, a streamed media file and a recording move one step on each getMessage call of
 * their client: 256 KiB, or 200 ms of audio (the app's event pump waits 200 ms per call).
 */
public final class StandInServer {
    public static final String SETTING = "standin.server";
    public static final String ADMIN_USERNAME = "admin", ADMIN_PASSWORD = "admin";
    public static final String USER_USERNAME = "guest", USER_PASSWORD = "guest";
    /** UserAccountEditorActivity.USERRIGHT_DEFAULT, the rights of the default account. */
    static final int DEFAULT_RIGHTS = 12842503;
    /** An administrator's rights, whatever the account holds: every right; locked nickname is a restriction. */
    static final int ADMIN_RIGHTS = ~UserRight.USERRIGHT_LOCKED_NICKNAME;
    static final int ROOT_ID = 1;
    static final String VERSION_TEXT = "stand-in 1.0";
    /** Client version 1.0.0 as User.uVersion packs it. */
    static final int CLIENT_VERSION = 0x010000;
    static final int DEFAULT_VOLUME = 1000;
    /** Stream types: 1 voice, 4 media file audio (UserPropCheckListener, VolumeSeekListener). */
    static final int STREAM_VOICE = 1;
    /** Text message types (MessageAdapter, TypingNotifyTask, EventTask). */
    private static final int MSG_USER = 1, MSG_CHANNEL = 2, MSG_BROADCAST = 3, MSG_CUSTOM = 4;
    /** Subscription bits (UserPropBottomSheet; 8 for custom messages from RelayClient). */
    private static final int SUB_USER_MSG = 1, SUB_CHANNEL_MSG = 2, SUB_BROADCAST_MSG = 4, SUB_CUSTOM_MSG = 8;
    /** Everything but custom messages and interception; to oneself only the text kinds. */
    private static final int DEFAULT_SUBS = 0x177, SELF_SUBS = 0x7;
    /** Ban type bits (BannedUsersBottomSheet). */
    private static final int BAN_CHANNEL = 1, BAN_IP = 2, BAN_USERNAME = 4;
    /** FileTransfer.nStatus: 2 in progress (StatusUpdateTimer); 0 failed and 3 finished are own values. */
    private static final int FT_FAILED = 0, FT_ACTIVE = 2, FT_FINISHED = 3;
    /** MediaFileInfo.nStatus, own values. */
    private static final int MF_STARTED = 1, MF_PLAYING = 2, MF_FINISHED = 3, MF_STOPPED = 4;
    /** Recording format 2 = .wav (BackgroundActionTask). */
    private static final int FORMAT_WAV = 2;
    private static final int TRANSFER_STEP = 256 * 1024, AUDIO_STEP_MSEC = 200;
    /** Error numbers of ClientErrorMsg, the stand-in's own. */
    private static final int ERR_INVALID = 1000, ERR_NOT_LOGGEDIN = 2000, ERR_ALREADY_LOGGEDIN = 2001,
            ERR_INVALID_ACCOUNT = 2002, ERR_NOT_AUTHORIZED = 2003, ERR_BANNED = 2004, ERR_SERVER_FULL = 2005,
            ERR_CHANNEL_NOT_FOUND = 2006, ERR_USER_NOT_FOUND = 2007, ERR_CHANNEL_PASSWORD = 2008,
            ERR_CHANNEL_EXISTS = 2009, ERR_CHANNEL_FULL = 2010, ERR_NOT_IN_CHANNEL = 2011,
            ERR_ALREADY_IN_CHANNEL = 2012, ERR_FILE_NOT_FOUND = 2013, ERR_FILE_EXISTS = 2014,
            ERR_DISK_FULL = 2015, ERR_ACCOUNT_NOT_FOUND = 2016, ERR_BAN_NOT_FOUND = 2017,
            ERR_OP_PASSWORD = 2018;

    private static StandInServer current = new StandInServer();

    private final Set<TeamTalkBase> clients = new LinkedHashSet<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final Map<String, UserAccount> accounts = new LinkedHashMap<>();
    private final List<BannedUser> bans = new ArrayList<>();
    private final ServerProperties props = new ServerProperties();
    private int nextUserId = 1, nextChannelId = ROOT_ID + 1, nextFileId = 1;
    /** While a command runs: its client, and that client's data events, queued after its success. */
    private TeamTalkBase commandClient;
    private List<TTMessage> commandEvents;

    /** A logged-in user. */
    static final class Session {
        final TeamTalkBase client;
        final int id;
        final UserAccount account;
        final boolean admin;
        String nickname, clientName, statusMsg = "";
        int statusMode, channelId;
        boolean talking;
        /** The latest block of this user's voice while talking (TeamTalkBase.insertAudioBlock). */
        AudioBlock voice;
        /** What this user receives from each other user, where it differs from the default. */
        final Map<Integer, Integer> subs = new HashMap<>();

        Session(TeamTalkBase client, int id, UserAccount account, String nickname, String clientName) {
            this.client = client;
            this.id = id;
            this.account = account;
            this.admin = account.uUserType == UserType.USERTYPE_ADMIN;
            this.nickname = nickname;
            this.clientName = clientName;
        }

        int subsTo(int userId) {
            Integer v = subs.get(userId);
            return v != null ? v : userId == id ? SELF_SUBS : DEFAULT_SUBS;
        }
    }

    private static final class Room {
        Channel ch;
        final Set<Integer> ops = new HashSet<>();
        final Map<Integer, Stored> files = new LinkedHashMap<>();

        Room(Channel ch) {
            this.ch = ch;
        }
    }

    private static final class Stored {
        final RemoteFile info;
        final byte[] data;
        final int ownerId;

        Stored(RemoteFile info, byte[] data, int ownerId) {
            this.info = info;
            this.data = data;
            this.ownerId = ownerId;
        }
    }

    /** A client's own playback settings for one user. */
    static final class LocalAudio {
        int muteBits, volumeVoice = DEFAULT_VOLUME, volumeMedia = DEFAULT_VOLUME;
        final boolean[] stereoVoice = {true, true}, stereoMedia = {true, true};
    }

    static final class Transfer {
        final FileTransfer ft = new FileTransfer();
        byte[] data;
    }

    static final class Recording {
        /** A user's recording: its file, opened when the user is first heard. */
        File path;
        RandomAccessFile file;
        int rate, channels;
        long dataBytes;
    }

    /** A command the server turns down; it answers with CMD_ERROR. */
    static final class Refusal extends Exception {
        final int no;

        Refusal(int no, String text) {
            super(text, null, false, false);
            this.no = no;
        }
    }

    private StandInServer() {
        Channel root = new Channel(true, true);
        root.nChannelID = ROOT_ID;
        root.uChannelType = ChannelType.CHANNEL_PERMANENT;
        root.nMaxUsers = 1000;
        root.nDiskQuota = 100L << 20;
        rooms.put(ROOT_ID, new Room(root));
        props.szServerName = "Stand-in server";
        props.szMOTDRaw = props.szMOTD = "Welcome to the stand-in server";
        props.nMaxUsers = 1000;
        props.nUserTimeout = 60;
        props.bAutoSave = true;
        props.szServerVersion = VERSION_TEXT;
        // The newest protocol the app checks for (ChannelPropertiesBottomSheet).
        props.szServerProtocolVersion = "5.12";
        addAccount(ADMIN_USERNAME, ADMIN_PASSWORD, UserType.USERTYPE_ADMIN, 0);
        addAccount(USER_USERNAME, USER_PASSWORD, UserType.USERTYPE_DEFAULT, DEFAULT_RIGHTS);
    }

    private void addAccount(String username, String password, int type, int rights) {
        UserAccount a = new UserAccount();
        a.szUsername = username;
        a.szPassword = password;
        a.uUserType = type;
        a.uUserRights = rights;
        a.szLastModified = now();
        accounts.put(username, a);
    }

    /** Starts over with a fresh server; every client object on the old one loses its connection. */
    public static void reset() {
        StandInServer old;
        synchronized (StandInServer.class) {
            old = current;
            current = new StandInServer();
        }
        synchronized (old) {
            for (TeamTalkBase c : new ArrayList<>(old.clients)) old.drop(c, true);
        }
    }

    static boolean reachable(String host, int tcpPort, int udpPort) {
        String setting = System.getProperty(SETTING);
        if (setting == null || host == null) return false;
        String[] p = setting.trim().split(":");
        try {
            return p.length >= 2 && p[0].equalsIgnoreCase(host.trim()) && Integer.parseInt(p[1]) == tcpPort
                    && (p.length < 3 || Integer.parseInt(p[2]) == udpPort);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean connect(TeamTalkBase c, String host, int tcpPort, int udpPort) {
        StandInServer srv;
        synchronized (StandInServer.class) {
            srv = current;
        }
        synchronized (srv) {
            if (c.server != null || (c.getFlags() & ClientFlag.CONNECTING) != 0) return false;
            c.queue.clear();
            c.setFlags(~ClientFlag.SNDOUTPUT_MUTE, ClientFlag.CONNECTING);
            if (!reachable(host, tcpPort, udpPort)) {
                c.queue.add(event(ClientEvent.CON_FAILED));
                return true;
            }
            if (srv.props.nTcpPort == 0) {
                srv.props.nTcpPort = tcpPort;
                srv.props.nUdpPort = udpPort;
            }
            c.server = srv;
            c.accessToken = UUID.randomUUID().toString();
            srv.clients.add(c);
            c.queue.add(event(ClientEvent.CON_SUCCESS));
            return true;
        }
    }

    synchronized void disconnect(TeamTalkBase c) {
        if (c.server == this) drop(c, false);
    }

    /** Ends the client's connection; with lost, it gets CON_LOST. */
    private void drop(TeamTalkBase c, boolean lost) {
        if (c.session != null) endSession(c.session);
        clients.remove(c);
        c.transfers.clear();
        c.localAudio.clear();
        c.streaming = null;
        if (c.recording != null) closeRecording(c);
        for (Recording r : c.userRecordings.values()) closeQuietly(r);
        c.userRecordings.clear();
        c.server = null;
        c.setFlags(~ClientFlag.SNDOUTPUT_MUTE, 0);
        if (lost) post(c, event(ClientEvent.CON_LOST));
    }

    private void endSession(Session s) {
        if (s.channelId != 0) leaveRoom(s);
        sessions.remove(s.id);
        s.client.session = null;
        s.client.setFlags(ClientFlag.AUTHORIZED, 0);
        if (s.client.streaming != null) stopStreaming(s.client);
        for (Session o : sessions.values()) send(o, userEvent(ClientEvent.CMD_USER_LOGGEDOUT, s, o));
    }

    // ---- command frame and event delivery ----

    synchronized int command(TeamTalkBase c, TeamTalkBase.Command cmd) {
        if (c.server != this) return -1;
        int id = ++c.lastCmdId;
        TTMessage begin = event(ClientEvent.CMD_PROCESSING, TTMessage.TYPE_BOOL, id);
        begin.bActive = true;
        c.queue.add(begin);
        commandClient = c;
        commandEvents = new ArrayList<>();
        try {
            cmd.run(this, c.session);
            c.queue.add(event(ClientEvent.CMD_SUCCESS, TTMessage.TYPE_NONE, id));
            c.queue.addAll(commandEvents);
        } catch (Refusal r) {
            TTMessage err = event(ClientEvent.CMD_ERROR, TTMessage.TYPE_CLIENTERRORMSG, id);
            err.clienterrormsg = new ClientErrorMsg();
            err.clienterrormsg.nErrorNo = r.no;
            err.clienterrormsg.szErrorMsg = r.getMessage();
            c.queue.add(err);
        } finally {
            commandClient = null;
            commandEvents = null;
        }
        c.queue.add(event(ClientEvent.CMD_PROCESSING, TTMessage.TYPE_BOOL, id));
        return id;
    }

    private void post(TeamTalkBase c, TTMessage m) {
        if (c == commandClient) commandEvents.add(m);
        else c.queue.add(m);
    }

    private void send(Session to, TTMessage m) {
        post(to.client, m);
    }

    private static TTMessage event(int clientEvent) {
        return event(clientEvent, TTMessage.TYPE_NONE, 0);
    }

    private static TTMessage event(int clientEvent, int ttType, int source) {
        TTMessage m = new TTMessage();
        m.nClientEvent = clientEvent;
        m.ttType = ttType;
        m.nSource = source;
        return m;
    }

    private TTMessage userEvent(int clientEvent, Session about, Session to) {
        TTMessage m = event(clientEvent, TTMessage.TYPE_USER, about.id);
        m.user = new User();
        fillUser(m.user, about, to);
        return m;
    }

    private void userToAll(int clientEvent, Session about, int source) {
        for (Session to : sessions.values()) {
            TTMessage m = userEvent(clientEvent, about, to);
            m.nSource = source;
            send(to, m);
        }
    }

    private TTMessage channelEvent(int clientEvent, Room r, Session to) {
        TTMessage m = event(clientEvent, TTMessage.TYPE_CHANNEL, r.ch.nChannelID);
        m.channel = r.ch.copy();
        m.channel.bPassword = !r.ch.szPassword.isEmpty();
        if (!may(to, UserRight.USERRIGHT_MODIFY_CHANNELS) && !r.ops.contains(to.id)) {
            m.channel.szPassword = "";
            m.channel.szOpPassword = "";
        }
        return m;
    }

    private void channelToAll(int clientEvent, Room r) {
        for (Session to : sessions.values()) send(to, channelEvent(clientEvent, r, to));
    }

    private void fileToAll(int clientEvent, Stored f) {
        for (Session to : sessions.values()) send(to, fileEvent(clientEvent, f));
    }

    private static TTMessage fileEvent(int clientEvent, Stored f) {
        TTMessage m = event(clientEvent, TTMessage.TYPE_REMOTEFILE, f.info.nFileID);
        m.remotefile = f.info.copy();
        return m;
    }

    /** The user as the other user sees it: the server's data plus that client's own playback settings. */
    private void fillUser(User v, Session u, Session to) {
        v.nUserID = u.id;
        v.szNickname = u.nickname;
        v.szUsername = u.account.szUsername;
        v.szStatusMsg = u.statusMsg;
        v.nStatusMode = u.statusMode;
        v.szIPAddress = u.client.ipAddress;
        v.szClientName = u.clientName;
        v.uVersion = CLIENT_VERSION;
        v.nChannelID = u.channelId;
        v.uUserType = u.account.uUserType;
        v.uLocalSubscriptions = to.subsTo(u.id);
        v.uPeerSubscriptions = u.subsTo(to.id);
        LocalAudio a = to.client.localAudio.get(u.id);
        if (a == null) a = new LocalAudio();
        v.uUserState = (u.talking ? 1 : 0) | a.muteBits;
        v.nVolumeVoice = a.volumeVoice;
        v.nVolumeMediaFile = a.volumeMedia;
        v.stereoPlaybackVoice = a.stereoVoice.clone();
        v.stereoPlaybackMediaFile = a.stereoMedia.clone();
    }

    // ---- checks ----

    Session need(Session s) throws Refusal {
        if (s == null) throw new Refusal(ERR_NOT_LOGGEDIN, "Not logged in");
        return s;
    }

    private static boolean may(Session s, int right) {
        return s.admin || (s.account.uUserRights & right) != 0;
    }

    private static void require(boolean allowed) throws Refusal {
        if (!allowed) throw new Refusal(ERR_NOT_AUTHORIZED, "Not authorized");
    }

    private Session user(int userId) throws Refusal {
        Session t = sessions.get(userId);
        if (t == null) throw new Refusal(ERR_USER_NOT_FOUND, "User not found");
        return t;
    }

    private Room room(int channelId) throws Refusal {
        Room r = rooms.get(channelId);
        if (r == null) throw new Refusal(ERR_CHANNEL_NOT_FOUND, "Channel not found");
        return r;
    }

    private List<Session> members(int channelId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) if (s.channelId == channelId) list.add(s);
        return list;
    }

    private String checkedName(Channel ch, int parentId, int exceptId) throws Refusal {
        String name = nz(ch.szName).trim();
        if (name.isEmpty() || name.contains("/")) throw new Refusal(ERR_INVALID, "Invalid channel name");
        for (Room r : rooms.values()) {
            if (r.ch.nParentID == parentId && r.ch.nChannelID != exceptId && r.ch.szName.equalsIgnoreCase(name)) {
                throw new Refusal(ERR_CHANNEL_EXISTS, "Channel already exists");
            }
        }
        return name;
    }

    private static boolean banMatches(BannedUser b, TeamTalkBase c, String username) {
        return ((b.uBanTypes & BAN_IP) != 0 && b.szIPAddress.equals(c.ipAddress))
                || ((b.uBanTypes & BAN_USERNAME) != 0 && !username.isEmpty() && b.szUsername.equals(username));
    }

    private BannedUser findBan(BannedUser b) {
        for (BannedUser o : bans) {
            if (o.uBanTypes == b.uBanTypes && o.szIPAddress.equals(nz(b.szIPAddress))
                    && o.szUsername.equals(nz(b.szUsername)) && o.szChannelPath.equalsIgnoreCase(nz(b.szChannelPath))) {
                return o;
            }
        }
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
    }

    // ---- session commands ----

    void login(TeamTalkBase c, Session s, String nickname, String username, String password, String clientName)
            throws Refusal {
        if (s != null) throw new Refusal(ERR_ALREADY_LOGGEDIN, "Already logged in");
        username = nz(username);
        password = nz(password);
        UserAccount account = new UserAccount();
        UserAccount stored = accounts.get(username);
        if (username.isEmpty() && password.isEmpty()) {
            account.uUserType = UserType.USERTYPE_DEFAULT;
            account.uUserRights = DEFAULT_RIGHTS;
        } else if (stored == null || !stored.szPassword.equals(password) || stored.uUserType == UserType.USERTYPE_NONE) {
            throw new Refusal(ERR_INVALID_ACCOUNT, "Invalid username or password");
        } else {
            account.copy(stored);
            if (account.uUserType == UserType.USERTYPE_ADMIN) account.uUserRights = ADMIN_RIGHTS;
        }
        for (BannedUser b : bans) {
            if ((b.uBanTypes & BAN_CHANNEL) == 0 && banMatches(b, c, username)) throw new Refusal(ERR_BANNED, "Banned");
        }
        if (props.nMaxUsers > 0 && sessions.size() >= props.nMaxUsers) throw new Refusal(ERR_SERVER_FULL, "Server full");
        if (!username.isEmpty() && account.uUserType != UserType.USERTYPE_ADMIN
                && (account.uUserRights & UserRight.USERRIGHT_MULTI_LOGIN) == 0) {
            for (Session o : sessions.values()) {
                if (o.account.szUsername.equals(username)) throw new Refusal(ERR_ALREADY_LOGGEDIN, "Account already logged in");
            }
        }
        Session n = new Session(c, nextUserId++, account, nz(nickname), nz(clientName));
        if (stored != null) stored.szLastLoginTime = account.szLastLoginTime = now();
        sessions.put(n.id, n);
        c.session = n;
        c.setFlags(0, ClientFlag.AUTHORIZED);
        TTMessage me = event(ClientEvent.CMD_MYSELF_LOGGEDIN, TTMessage.TYPE_USERACCOUNT, n.id);
        me.useraccount = new UserAccount();
        me.useraccount.copy(account);
        send(n, me);
        for (Room r : rooms.values()) send(n, channelEvent(ClientEvent.CMD_CHANNEL_NEW, r, n));
        for (Session o : sessions.values()) send(n, userEvent(ClientEvent.CMD_USER_LOGGEDIN, o, n));
        for (Session o : sessions.values()) {
            if (o.channelId != 0) {
                TTMessage m = userEvent(ClientEvent.CMD_USER_JOINED, o, n);
                m.nSource = o.channelId;
                send(n, m);
            }
        }
        for (Room r : rooms.values()) for (Stored f : r.files.values()) send(n, fileEvent(ClientEvent.CMD_FILE_NEW, f));
        for (Session o : sessions.values()) if (o != n) send(o, userEvent(ClientEvent.CMD_USER_LOGGEDIN, n, o));
        int initId = channelIdFromPath(account.szInitChannel);
        if (initId > 0) {
            try {
                join(n, initId, rooms.get(initId).ch.szPassword);
            } catch (Refusal ignored) {
                // The login stands even when the initial channel cannot be joined.
            }
        }
    }

    void changeNickname(Session s, String nickname) throws Refusal {
        require(s.admin || (s.account.uUserRights & UserRight.USERRIGHT_LOCKED_NICKNAME) == 0);
        s.nickname = nz(nickname);
        userToAll(ClientEvent.CMD_USER_UPDATE, s, s.id);
    }

    void changeStatus(Session s, int statusMode, String statusMessage) {
        s.statusMode = statusMode;
        s.statusMsg = nz(statusMessage);
        userToAll(ClientEvent.CMD_USER_UPDATE, s, s.id);
    }

    void textMessage(Session s, TextMessage msg) throws Refusal {
        if (msg == null) throw new Refusal(ERR_INVALID, "No message");
        TextMessage out = new TextMessage(msg);
        out.nFromUserID = s.id;
        out.szFromUsername = s.account.szUsername;
        out.szMessage = nz(out.szMessage);
        switch (msg.nMsgType) {
            case MSG_USER:
                require(may(s, UserRight.USERRIGHT_TEXTMESSAGE_USER));
                deliver(user(msg.nToUserID), out, SUB_USER_MSG);
                break;
            case MSG_CHANNEL:
                require(may(s, UserRight.USERRIGHT_TEXTMESSAGE_CHANNEL));
                room(msg.nChannelID);
                if (s.channelId != msg.nChannelID && !s.admin) throw new Refusal(ERR_NOT_IN_CHANNEL, "Not in channel");
                for (Session o : members(msg.nChannelID)) deliver(o, out, SUB_CHANNEL_MSG);
                break;
            case MSG_BROADCAST:
                require(may(s, UserRight.USERRIGHT_TEXTMESSAGE_BROADCAST));
                for (Session o : sessions.values()) deliver(o, out, SUB_BROADCAST_MSG);
                break;
            case MSG_CUSTOM:
                deliver(user(msg.nToUserID), out, SUB_CUSTOM_MSG);
                break;
            default:
                throw new Refusal(ERR_INVALID, "Unknown message type");
        }
        s.client.bytesSent += out.szMessage.getBytes(StandardCharsets.UTF_8).length;
    }

    private void deliver(Session to, TextMessage msg, int subscription) {
        if ((to.subsTo(msg.nFromUserID) & subscription) == 0) return;
        TTMessage m = event(ClientEvent.CMD_USER_TEXTMSG, TTMessage.TYPE_TEXTMESSAGE, msg.nFromUserID);
        m.textmessage = new TextMessage(msg);
        send(to, m);
        to.client.bytesRecv += msg.szMessage.getBytes(StandardCharsets.UTF_8).length;
    }

    void subscribe(Session s, int userId, int subscriptions, boolean on) throws Refusal {
        Session t = user(userId);
        int cur = s.subsTo(t.id);
        s.subs.put(t.id, on ? cur | subscriptions : cur & ~subscriptions);
        send(s, userEvent(ClientEvent.CMD_USER_UPDATE, t, s));
        if (t != s) send(t, userEvent(ClientEvent.CMD_USER_UPDATE, s, t));
    }

    // ---- channels ----

    void join(Session s, int channelId, String password) throws Refusal {
        Room r = room(channelId);
        if (s.channelId == channelId) throw new Refusal(ERR_ALREADY_IN_CHANNEL, "Already in channel");
        if (!s.admin && !r.ch.szPassword.isEmpty() && !r.ch.szPassword.equals(nz(password))) {
            throw new Refusal(ERR_CHANNEL_PASSWORD, "Incorrect channel password");
        }
        String path = channelPath(channelId);
        for (BannedUser b : bans) {
            if ((b.uBanTypes & BAN_CHANNEL) != 0 && b.szChannelPath.equalsIgnoreCase(path)
                    && banMatches(b, s.client, s.account.szUsername)) {
                throw new Refusal(ERR_BANNED, "Banned from channel");
            }
        }
        if (r.ch.nMaxUsers > 0 && members(channelId).size() >= r.ch.nMaxUsers) throw new Refusal(ERR_CHANNEL_FULL, "Channel full");
        enter(s, r);
    }

    void joinNew(Session s, Channel ch) throws Refusal {
        if (ch == null) throw new Refusal(ERR_INVALID, "No channel");
        if (ch.nChannelID > 0) {
            join(s, ch.nChannelID, ch.szPassword);
            return;
        }
        Room r = makeRoom(s, ch, true);
        r.ops.add(s.id);
        enter(s, r);
    }

    private void enter(Session s, Room r) {
        if (s.channelId != 0) leaveRoom(s);
        int id = r.ch.nChannelID;
        s.channelId = id;
        for (int op : s.account.autoOperatorChannels == null ? new int[0] : s.account.autoOperatorChannels) {
            if (op == id && r.ops.add(s.id)) channelToAll(ClientEvent.CMD_CHANNEL_UPDATE, r);
        }
        userToAll(ClientEvent.CMD_USER_JOINED, s, id);
    }

    /** Leaves the channel; a channel that is not permanent goes away with its last user. */
    private void leaveRoom(Session s) {
        int old = s.channelId;
        s.channelId = 0;
        Room r = rooms.get(old);
        if (r != null) r.ops.remove(s.id);
        userToAll(ClientEvent.CMD_USER_LEFT, s, old);
        if (r != null && old != ROOT_ID && (r.ch.uChannelType & ChannelType.CHANNEL_PERMANENT) == 0
                && members(old).isEmpty() && children(old).isEmpty()) {
            removeRoom(r);
        }
    }

    void leave(Session s) throws Refusal {
        if (s.channelId == 0) throw new Refusal(ERR_NOT_IN_CHANNEL, "Not in channel");
        leaveRoom(s);
    }

    void makeChannel(Session s, Channel ch, boolean temporary) throws Refusal {
        if (ch == null) throw new Refusal(ERR_INVALID, "No channel");
        makeRoom(s, ch, temporary);
    }

    private Room makeRoom(Session s, Channel ch, boolean temporary) throws Refusal {
        boolean modify = may(s, UserRight.USERRIGHT_MODIFY_CHANNELS);
        require(modify || (temporary && may(s, UserRight.USERRIGHT_CREATE_TEMPORARY_CHANNEL)));
        room(ch.nParentID);
        Channel c = ch.copy();
        c.szName = checkedName(ch, ch.nParentID, 0);
        c.szTopic = nz(c.szTopic);
        c.szPassword = nz(c.szPassword);
        c.szOpPassword = nz(c.szOpPassword);
        c.nChannelID = nextChannelId++;
        if (!modify) c.uChannelType &= ~ChannelType.CHANNEL_PERMANENT;
        Room r = new Room(c);
        rooms.put(c.nChannelID, r);
        channelToAll(ClientEvent.CMD_CHANNEL_NEW, r);
        return r;
    }

    void updateChannel(Session s, Channel ch) throws Refusal {
        if (ch == null) throw new Refusal(ERR_INVALID, "No channel");
        Room r = room(ch.nChannelID);
        boolean modify = may(s, UserRight.USERRIGHT_MODIFY_CHANNELS);
        require(modify || r.ops.contains(s.id));
        boolean root = ch.nChannelID == ROOT_ID;
        Channel c = ch.copy();
        c.szName = root ? "" : checkedName(ch, r.ch.nParentID, r.ch.nChannelID);
        c.nParentID = r.ch.nParentID;
        c.szTopic = nz(c.szTopic);
        c.szPassword = nz(c.szPassword);
        c.szOpPassword = nz(c.szOpPassword);
        if (!modify) c.uChannelType = (c.uChannelType & ~ChannelType.CHANNEL_PERMANENT) | (r.ch.uChannelType & ChannelType.CHANNEL_PERMANENT);
        if (root) c.uChannelType |= ChannelType.CHANNEL_PERMANENT;
        r.ch = c;
        channelToAll(ClientEvent.CMD_CHANNEL_UPDATE, r);
    }

    void removeChannel(Session s, int channelId) throws Refusal {
        require(may(s, UserRight.USERRIGHT_MODIFY_CHANNELS));
        Room r = room(channelId);
        if (channelId == ROOT_ID) throw new Refusal(ERR_INVALID, "The root channel cannot be removed");
        removeRoom(r);
    }

    private List<Room> children(int channelId) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) if (r.ch.nParentID == channelId && r.ch.nChannelID != channelId) list.add(r);
        return list;
    }

    private void removeRoom(Room r) {
        for (Room child : children(r.ch.nChannelID)) removeRoom(child);
        rooms.remove(r.ch.nChannelID);
        for (Session m : members(r.ch.nChannelID)) leaveRoom(m);
        for (Stored f : r.files.values()) fileToAll(ClientEvent.CMD_FILE_REMOVE, f);
        channelToAll(ClientEvent.CMD_CHANNEL_REMOVE, r);
    }

    void channelOp(Session s, int userId, int channelId, String password, boolean makeOperator) throws Refusal {
        Room r = room(channelId);
        Session t = user(userId);
        if (!may(s, UserRight.USERRIGHT_OPERATOR_ENABLE) && !r.ops.contains(s.id)) {
            require(password != null);
            if (r.ch.szOpPassword.isEmpty() || !r.ch.szOpPassword.equals(password)) {
                throw new Refusal(ERR_OP_PASSWORD, "Incorrect operator password");
            }
        }
        if (makeOperator ? r.ops.add(t.id) : r.ops.remove(t.id)) channelToAll(ClientEvent.CMD_CHANNEL_UPDATE, r);
    }

    /** channelId 0 kicks the user off the server. */
    void kick(Session s, int userId, int channelId) throws Refusal {
        Session t = user(userId);
        if (channelId == 0) {
            require(may(s, UserRight.USERRIGHT_KICK_USERS));
        } else {
            Room r = room(channelId);
            require(may(s, UserRight.USERRIGHT_KICK_USERS) || r.ops.contains(s.id));
            if (t.channelId != channelId) throw new Refusal(ERR_NOT_IN_CHANNEL, "User is not in the channel");
        }
        TTMessage k = event(ClientEvent.CMD_MYSELF_KICKED, TTMessage.TYPE_USER, channelId);
        k.user = new User();
        fillUser(k.user, s, t);
        send(t, k);
        if (channelId == 0) drop(t.client, true);
        else leaveRoom(t);
    }

    void move(Session s, int userId, int channelId) throws Refusal {
        require(may(s, UserRight.USERRIGHT_MOVE_USERS));
        Session t = user(userId);
        Room r = room(channelId);
        if (t.channelId != channelId) enter(t, r);
    }

    // ---- bans ----

    void ban(Session s, int userId, int channelId) throws Refusal {
        Session t = user(userId);
        BannedUser b = new BannedUser();
        if (channelId == 0) {
            require(may(s, UserRight.USERRIGHT_BAN_USERS));
            b.uBanTypes = BAN_IP;
        } else {
            Room r = room(channelId);
            require(may(s, UserRight.USERRIGHT_BAN_USERS) || r.ops.contains(s.id));
            b.uBanTypes = BAN_CHANNEL | BAN_IP;
            b.szChannelPath = channelPath(channelId);
        }
        b.szIPAddress = t.client.ipAddress;
        b.szNickname = t.nickname;
        b.szUsername = t.account.szUsername;
        b.szOwner = s.account.szUsername;
        b.szBanTime = now();
        if (findBan(b) == null) bans.add(b);
    }

    private boolean mayBan(Session s, String channelPath) {
        if (may(s, UserRight.USERRIGHT_BAN_USERS)) return true;
        Room r = rooms.get(channelIdFromPath(channelPath));
        return r != null && r.ops.contains(s.id);
    }

    void unban(Session s, BannedUser b) throws Refusal {
        BannedUser found = b == null ? null : findBan(b);
        if (found == null) throw new Refusal(ERR_BAN_NOT_FOUND, "Ban not found");
        require((found.uBanTypes & BAN_CHANNEL) != 0 ? mayBan(s, found.szChannelPath) : may(s, UserRight.USERRIGHT_BAN_USERS));
        bans.remove(found);
    }

    void listBans(Session s, int channelId, int index, int count) throws Refusal {
        String path = null;
        if (channelId == 0) {
            require(may(s, UserRight.USERRIGHT_BAN_USERS));
        } else {
            room(channelId);
            path = channelPath(channelId);
            require(mayBan(s, path));
        }
        int i = 0;
        for (BannedUser b : bans) {
            if (path != null && !path.equalsIgnoreCase(b.szChannelPath)) continue;
            if (i++ < index) continue;
            if (i > index + count) break;
            TTMessage m = event(ClientEvent.CMD_BANNEDUSER, TTMessage.TYPE_BANNEDUSER, 0);
            m.banneduser = b.copy();
            send(s, m);
        }
    }

    // ---- user accounts and server properties ----

    void newAccount(Session s, UserAccount a) throws Refusal {
        require(s.admin);
        String name = a == null ? "" : nz(a.szUsername).trim();
        if (name.isEmpty()) throw new Refusal(ERR_INVALID, "Invalid username");
        UserAccount n = new UserAccount();
        n.copy(a);
        n.szUsername = name;
        n.szPassword = nz(n.szPassword);
        n.szNote = nz(n.szNote);
        n.szInitChannel = nz(n.szInitChannel);
        UserAccount old = accounts.get(name);
        n.szLastLoginTime = old != null ? old.szLastLoginTime : "";
        n.szLastModified = now();
        accounts.put(name, n);
    }

    void deleteAccount(Session s, String username) throws Refusal {
        require(s.admin);
        if (accounts.remove(nz(username)) == null) throw new Refusal(ERR_ACCOUNT_NOT_FOUND, "Account not found");
    }

    void listAccounts(Session s, int index, int count) throws Refusal {
        require(s.admin);
        int i = 0;
        for (UserAccount a : accounts.values()) {
            if (i++ < index) continue;
            if (i > index + count) break;
            TTMessage m = event(ClientEvent.CMD_USERACCOUNT, TTMessage.TYPE_USERACCOUNT, 0);
            m.useraccount = new UserAccount();
            m.useraccount.copy(a);
            send(s, m);
        }
    }

    void updateServer(Session s, ServerProperties p) throws Refusal {
        require(may(s, UserRight.USERRIGHT_UPDATE_SERVERPROPERTIES));
        if (p == null) throw new Refusal(ERR_INVALID, "No properties");
        String version = props.szServerVersion, protocol = props.szServerProtocolVersion;
        props.copyFrom(p);
        props.szServerName = nz(props.szServerName);
        props.szMOTDRaw = nz(props.szMOTDRaw);
        props.szMOTD = props.szMOTDRaw;
        props.szServerVersion = version;
        props.szServerProtocolVersion = protocol;
        for (Session to : sessions.values()) {
            TTMessage m = event(ClientEvent.CMD_SERVER_UPDATE, TTMessage.TYPE_SERVERPROPERTIES, 0);
            m.serverproperties = new ServerProperties();
            serverProperties(to.client, m.serverproperties);
            send(to, m);
        }
    }

    synchronized boolean serverProperties(TeamTalkBase c, ServerProperties out) {
        out.copyFrom(props);
        out.szAccessToken = c.accessToken;
        return true;
    }

    // ---- files ----

    void sendFile(Session s, int channelId, String localPath) throws Refusal {
        Room r = room(channelId);
        require(may(s, UserRight.USERRIGHT_UPLOAD_FILES));
        if (s.channelId != channelId && !s.admin) throw new Refusal(ERR_NOT_IN_CHANNEL, "Not in channel");
        File f = new File(nz(localPath));
        if (!f.isFile()) throw new Refusal(ERR_FILE_NOT_FOUND, "File not found");
        for (Stored o : r.files.values()) {
            if (o.info.szFileName.equalsIgnoreCase(f.getName())) throw new Refusal(ERR_FILE_EXISTS, "File already exists");
        }
        long used = 0;
        for (Stored o : r.files.values()) used += o.data.length;
        if (used + f.length() > r.ch.nDiskQuota) throw new Refusal(ERR_DISK_FULL, "Channel disk quota exceeded");
        byte[] data;
        try {
            data = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new Refusal(ERR_FILE_NOT_FOUND, "File cannot be read");
        }
        startTransfer(s.client, channelId, f.getName(), f.getPath(), data, false);
    }

    void recvFile(Session s, int channelId, int fileId, String localPath) throws Refusal {
        Room r = room(channelId);
        require(may(s, UserRight.USERRIGHT_DOWNLOAD_FILES));
        Stored f = r.files.get(fileId);
        if (f == null) throw new Refusal(ERR_FILE_NOT_FOUND, "File not found");
        if (nz(localPath).isEmpty()) throw new Refusal(ERR_INVALID, "No local path");
        startTransfer(s.client, channelId, f.info.szFileName, localPath, f.data, true);
    }

    private void startTransfer(TeamTalkBase c, int channelId, String name, String localPath, byte[] data, boolean inbound) {
        Transfer t = new Transfer();
        t.ft.nTransferID = ++c.lastTransferId;
        t.ft.nChannelID = channelId;
        t.ft.nStatus = FT_ACTIVE;
        t.ft.szLocalFilePath = localPath;
        t.ft.szRemoteFileName = name;
        t.ft.nFileSize = data.length;
        t.ft.bInbound = inbound;
        t.data = data;
        c.transfers.put(t.ft.nTransferID, t);
        postTransfer(c, t);
    }

    private void postTransfer(TeamTalkBase c, Transfer t) {
        TTMessage m = event(ClientEvent.FILETRANSFER, TTMessage.TYPE_FILETRANSFER, t.ft.nTransferID);
        m.filetransfer = new FileTransfer();
        t.ft.copyTo(m.filetransfer);
        post(c, m);
    }

    private void stepTransfer(TeamTalkBase c, Transfer t) {
        FileTransfer ft = t.ft;
        ft.nTransferred = Math.min(ft.nFileSize, ft.nTransferred + TRANSFER_STEP);
        if (ft.nTransferred < ft.nFileSize) return;
        Session s = c.session;
        Room r = rooms.get(ft.nChannelID);
        ft.nStatus = FT_FINISHED;
        if (ft.bInbound) {
            try {
                Files.write(new File(ft.szLocalFilePath).toPath(), t.data);
                c.bytesRecv += t.data.length;
            } catch (IOException e) {
                ft.nStatus = FT_FAILED;
            }
        } else if (s == null || r == null) {
            ft.nStatus = FT_FAILED;
        } else {
            RemoteFile info = new RemoteFile();
            info.nChannelID = ft.nChannelID;
            info.nFileID = nextFileId++;
            info.szFileName = ft.szRemoteFileName;
            info.nFileSize = t.data.length;
            info.szUsername = s.account.szUsername;
            info.szUploadTime = now();
            Stored f = new Stored(info, t.data, s.id);
            r.files.put(info.nFileID, f);
            c.bytesSent += t.data.length;
            fileToAll(ClientEvent.CMD_FILE_NEW, f);
        }
        t.data = null;
        postTransfer(c, t);
    }

    void deleteFile(Session s, int channelId, int fileId) throws Refusal {
        Room r = room(channelId);
        Stored f = r.files.get(fileId);
        if (f == null) throw new Refusal(ERR_FILE_NOT_FOUND, "File not found");
        require(s.admin || r.ops.contains(s.id) || f.ownerId == s.id
                || (!s.account.szUsername.isEmpty() && s.account.szUsername.equals(f.info.szUsername)));
        r.files.remove(fileId);
        fileToAll(ClientEvent.CMD_FILE_REMOVE, f);
    }

    synchronized boolean transferInfo(TeamTalkBase c, int transferId, FileTransfer out) {
        Transfer t = c.transfers.get(transferId);
        if (t == null || out == null) return false;
        t.ft.copyTo(out);
        return true;
    }

    synchronized boolean cancelTransfer(TeamTalkBase c, int transferId) {
        return c.transfers.remove(transferId) != null;
    }

    /** One step of every transfer, stream and recording of the client (called by getMessage). */
    synchronized void advance(TeamTalkBase c) {
        if (c.server != this) return;
        for (Transfer t : new ArrayList<>(c.transfers.values())) if (t.ft.nStatus == FT_ACTIVE) stepTransfer(c, t);
        if (c.streaming != null) stepStream(c);
        if (c.recording != null) stepRecording(c);
        if (!c.userRecordings.isEmpty()) stepUserRecordings(c);
    }

    // ---- queries ----

    synchronized boolean getUser(TeamTalkBase c, int userId, User out) {
        Session s = c.session, u = sessions.get(userId);
        if (s == null || u == null || out == null) return false;
        fillUser(out, u, s);
        return true;
    }

    synchronized boolean isOperator(int userId, int channelId) {
        Room r = rooms.get(channelId);
        return r != null && r.ops.contains(userId);
    }

    /** "/" for the root, "/name/sub/" below it; null for an unknown channel. */
    synchronized String channelPath(int channelId) {
        Room r = rooms.get(channelId);
        if (r == null) return null;
        if (channelId == ROOT_ID) return "/";
        String parent = channelPath(r.ch.nParentID);
        return (parent == null ? "/" : parent) + r.ch.szName + "/";
    }

    synchronized int channelIdFromPath(String path) {
        if (path == null || path.trim().isEmpty()) return 0;
        String p = path.trim();
        if (!p.startsWith("/")) p = "/" + p;
        if (!p.endsWith("/")) p += "/";
        for (Room r : rooms.values()) if (p.equalsIgnoreCase(channelPath(r.ch.nChannelID))) return r.ch.nChannelID;
        return 0;
    }

    synchronized boolean serverChannels(TeamTalkBase c, Channel[] out, IntPtr count) {
        Session s = c.session;
        if (s == null || count == null) return false;
        List<Room> list = new ArrayList<>(rooms.values());
        if (out == null) {
            count.value = list.size();
            return true;
        }
        int n = Math.min(out.length, list.size());
        for (int i = 0; i < n; i++) out[i] = channelEvent(ClientEvent.CMD_CHANNEL_NEW, list.get(i), s).channel;
        count.value = n;
        return true;
    }

    synchronized boolean pumpUserState(TeamTalkBase c, int userId) {
        Session s = c.session, u = sessions.get(userId);
        if (s == null || u == null) return false;
        post(c, userEvent(ClientEvent.USER_STATECHANGE, u, s));
        return true;
    }

    // ---- audio: states, events and silence ----

    static int muteBit(int streamType) {
        return streamType == STREAM_VOICE ? 2 : 4;
    }

    synchronized boolean setLocalAudio(TeamTalkBase c, int userId, int streamType, Consumer<LocalAudio> change) {
        if (c.session == null || !sessions.containsKey(userId) || (streamType != STREAM_VOICE && streamType != 4)) return false;
        change.accept(c.localAudio.computeIfAbsent(userId, k -> new LocalAudio()));
        return true;
    }

    /**
     * No sound is captured or sent here, unlike a real voice client: transmitting only changes the
     * talking state that the other users see in USER_STATECHANGE, and the only audio of a talker
     * is the block insertVoice stored for audioBlock to hand back.
     */
    synchronized void transmit(TeamTalkBase c, boolean on) {
        c.setFlags(ClientFlag.VOICE_TRANSMIT, on ? ClientFlag.VOICE_TRANSMIT : 0);
        Session s = c.session;
        if (s == null || s.talking == on) return;
        s.talking = on;
        s.voice = null;
        for (Session o : sessions.values()) send(o, userEvent(ClientEvent.USER_STATECHANGE, s, o));
    }

    /** Silence never sets voice activation off, so enabling it reports "not active". */
    synchronized void voiceActivation(TeamTalkBase c, boolean on) {
        c.setFlags(ClientFlag.VOICE_ACTIVATION, on ? ClientFlag.VOICE_ACTIVATION : 0);
        if (on) {
            post(c, event(ClientEvent.VOICE_ACTIVATION, TTMessage.TYPE_BOOL, 0));
        }
    }

    /** For a user who is transmitting: the voice the app inserted, else 40 ms of silence in the format of the user's channel. */
    synchronized AudioBlock audioBlock(TeamTalkBase c, int userId) {
        Session u = sessions.get(userId);
        if (c.session == null || u == null || !u.talking) return null;
        if (u.voice != null) return u.voice;
        Room r = rooms.get(u.channelId);
        AudioBlock b = new AudioBlock();
        b.nSampleRate = r != null ? r.ch.audiocodec.sampleRate() : 16000;
        b.nChannels = r != null ? r.ch.audiocodec.channels() : 1;
        b.nSamples = b.nSampleRate / 25;
        b.lpRawAudio = new byte[b.nSamples * b.nChannels * 2];
        return b;
    }

    /** A talking user's voice block, scaled by the client's input gain (DEFAULT_VOLUME keeps it as it is). */
    synchronized boolean insertVoice(TeamTalkBase c, AudioBlock block) {
        Session s = c.session;
        if (s == null || !s.talking || block == null || block.lpRawAudio == null) return false;
        AudioBlock v = new AudioBlock();
        v.nSampleRate = block.nSampleRate;
        v.nChannels = block.nChannels;
        v.nSamples = block.nSamples;
        v.lpRawAudio = new byte[Math.min(block.lpRawAudio.length, block.nSamples * block.nChannels * 2)];
        for (int i = 0; i + 1 < v.lpRawAudio.length; i += 2) {
            int sample = (short) (block.lpRawAudio[i] & 255 | block.lpRawAudio[i + 1] << 8) * c.soundInputGainLevel / DEFAULT_VOLUME;
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            v.lpRawAudio[i] = (byte) sample;
            v.lpRawAudio[i + 1] = (byte) (sample >> 8);
        }
        s.voice = v;
        return true;
    }

    /**
     * No audio reaches the channel, unlike a real media stream: only a clock advances. The first
     * advance turns STARTED into PLAYING, and each later one adds 200 ms. For a file that
     * wavDurationMsec cannot read (length 0), the second advance already sets the elapsed time to
     * min(0, 200) = 0, which reaches the duration, so the stream finishes there.
     */
    synchronized boolean startStreaming(TeamTalkBase c, String path) {
        Session s = c.session;
        if (s == null || s.channelId == 0 || c.streaming != null || !may(s, UserRight.USERRIGHT_TRANSMIT_MEDIAFILE_AUDIO)) return false;
        File f = new File(nz(path));
        if (!f.isFile()) return false;
        MediaFileInfo m = new MediaFileInfo();
        m.szFileName = path;
        m.uDurationMSec = wavDurationMsec(f);
        m.nStatus = MF_STARTED;
        c.streaming = m;
        c.setFlags(0, ClientFlag.STREAM_MEDIAFILE);
        postStream(c);
        return true;
    }

    private void stepStream(TeamTalkBase c) {
        MediaFileInfo m = c.streaming;
        if (m.nStatus == MF_STARTED) {
            m.nStatus = MF_PLAYING;
            postStream(c);
            return;
        }
        m.uElapsedMSec = Math.min(m.uDurationMSec, m.uElapsedMSec + AUDIO_STEP_MSEC);
        if (m.uElapsedMSec >= m.uDurationMSec) {
            m.nStatus = MF_FINISHED;
            endStream(c);
        }
    }

    private void stopStreaming(TeamTalkBase c) {
        c.streaming.nStatus = MF_STOPPED;
        endStream(c);
    }

    private void endStream(TeamTalkBase c) {
        postStream(c);
        c.streaming = null;
        c.setFlags(ClientFlag.STREAM_MEDIAFILE, 0);
    }

    private void postStream(TeamTalkBase c) {
        MediaFileInfo src = c.streaming, m = new MediaFileInfo();
        m.nStatus = src.nStatus;
        m.szFileName = src.szFileName;
        m.uDurationMSec = src.uDurationMSec;
        m.uElapsedMSec = src.uElapsedMSec;
        TTMessage e = event(ClientEvent.STREAM_MEDIAFILE, TTMessage.TYPE_MEDIAFILEINFO, 0);
        e.mediafileinfo = m;
        post(c, e);
    }

    /** Length of a PCM WAV file from its header; 0 for anything else. */
    private static int wavDurationMsec(File f) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            boolean riff = new String(id, StandardCharsets.US_ASCII).equals("RIFF");
            in.readInt();
            in.readFully(id);
            if (!riff || !new String(id, StandardCharsets.US_ASCII).equals("WAVE")) return 0;
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("data")) return byteRate > 0 ? (int) (size * 1000 / byteRate) : 0;
                byte[] body = new byte[(int) (size + (size & 1))];
                in.readFully(body);
                if (chunk.equals("fmt ") && size >= 12) byteRate = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    synchronized boolean startRecording(TeamTalkBase c, int streamTypes, Channel.AudioCodec codec, String path, int format) {
        if (c.session == null || c.recording != null || streamTypes == 0 || codec == null || path == null || format != FORMAT_WAV) {
            return false;
        }
        Recording r = new Recording();
        r.rate = codec.sampleRate();
        r.channels = codec.channels();
        try {
            r.file = new RandomAccessFile(path, "rw");
            r.file.setLength(0);
            writeWavHeader(r);
        } catch (IOException e) {
            return false;
        }
        c.recording = r;
        c.setFlags(0, ClientFlag.RECORD_MUXED);
        return true;
    }

    private void stepRecording(TeamTalkBase c) {
        try {
            appendSilence(c.recording);
        } catch (IOException e) {
            closeRecording(c);
        }
    }

    /** One step of silence at the end of the recording's file, and the header that counts it. */
    private static void appendSilence(Recording r) throws IOException {
        byte[] silence = new byte[r.rate * AUDIO_STEP_MSEC / 1000 * r.channels * 2];
        r.file.seek(44 + r.dataBytes);
        r.file.write(silence);
        r.dataBytes += silence.length;
        writeWavHeader(r);
    }

    synchronized boolean stopRecording(TeamTalkBase c) {
        if (c.recording == null) return false;
        closeRecording(c);
        return true;
    }

    private void closeRecording(TeamTalkBase c) {
        closeQuietly(c.recording);
        c.recording = null;
        c.setFlags(ClientFlag.RECORD_MUXED, 0);
    }

    synchronized boolean setUserRecording(TeamTalkBase c, int userId, String folder, String vars, int format) {
        Session u = sessions.get(userId);
        if (c.session == null || u == null) return false;
        Recording old = c.userRecordings.remove(userId);
        if (old != null) closeQuietly(old);
        if (nz(folder).isEmpty()) return true;
        if (format != FORMAT_WAV || !new File(folder).isDirectory()) return false;
        String name = vars.replace("%nickname%", u.nickname).replace("%userid%", String.valueOf(u.id));
        Recording r = new Recording();
        r.path = new File(folder, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".wav");
        c.userRecordings.put(userId, r);
        return true;
    }

    /**
     * One step of silence into the file of each recorded user who transmits in the client's
     * channel; the file is made when the user is first heard, in that channel's format.
     */
    private void stepUserRecordings(TeamTalkBase c) {
        for (Map.Entry<Integer, Recording> e : c.userRecordings.entrySet()) {
            Session u = sessions.get(e.getKey());
            if (u == null || !u.talking || c.session == null || u.channelId == 0 || u.channelId != c.session.channelId) continue;
            Recording r = e.getValue();
            try {
                if (r.file == null) {
                    r.rate = rooms.get(u.channelId).ch.audiocodec.sampleRate();
                    r.channels = rooms.get(u.channelId).ch.audiocodec.channels();
                    r.file = new RandomAccessFile(r.path, "rw");
                    r.file.setLength(0);
                }
                appendSilence(r);
            } catch (IOException ignored) {
                // The file keeps the audio written so far.
            }
        }
    }

    private static void closeQuietly(Recording r) {
        try {
            if (r.file != null) r.file.close();
        } catch (IOException ignored) {
            // The header was written after every step, so the file is complete as it stands.
        }
    }

    private static void writeWavHeader(Recording r) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + r.dataBytes));
        h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) r.channels);
        h.putInt(r.rate).putInt(r.rate * r.channels * 2).putShort((short) (r.channels * 2)).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) r.dataBytes);
        r.file.seek(0);
        r.file.write(h.array());
    }
}
