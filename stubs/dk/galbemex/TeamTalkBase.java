package dk.galbemex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the client SDK's client class: one connection to a server. Here every client object
 * talks to the in-process server model {@link StandInServer} (read its top for the setting that
 * names the reachable address). Commands return their id (-1 when there is no connection) and
 * their answer arrives as events through getMessage: CMD_PROCESSING (bActive true), CMD_SUCCESS or
 * CMD_ERROR, the command's data events, CMD_PROCESSING (bActive false).
 * No audio device: transmit and voice activation are states with their events, a streamed media
 * file plays as silence and a recording is written as silence.
 */
public abstract class TeamTalkBase {
    private static int clientCount;

    /** Address this client appears under on the server; distinct per client object, so IP bans work. */
    final String ipAddress;
    final LinkedBlockingQueue<TTMessage> queue = new LinkedBlockingQueue<>();
    /** Server reached by the last connect, null when not connected. Guarded by that server's lock. */
    volatile StandInServer server;
    volatile StandInServer.Session session;
    private int flags;
    int lastCmdId;
    String accessToken = "";
    long bytesSent, bytesRecv;
    int soundOutputVolume = StandInServer.DEFAULT_VOLUME;
    int soundInputGainLevel = StandInServer.DEFAULT_VOLUME;
    /** This client's own playback settings per user id: mute bits, volumes, stereo. */
    final Map<Integer, StandInServer.LocalAudio> localAudio = new HashMap<>();
    final Map<Integer, StandInServer.Transfer> transfers = new HashMap<>();
    int lastTransferId;
    MediaFileInfo streaming;
    StandInServer.Recording recording;
    /** Each user's own recording, by user id. */
    final Map<Integer, StandInServer.Recording> userRecordings = new HashMap<>();

    protected TeamTalkBase() {
        synchronized (TeamTalkBase.class) {
            int n = ++clientCount;
            ipAddress = "127." + (n >> 16 & 255) + "." + (n >> 8 & 255) + "." + (n & 255);
        }
    }

    public static String getVersion() {
        return StandInServer.VERSION_TEXT;
    }

    /** A step of work for the server, run under its lock with this client's session (null before login). */
    interface Command {
        void run(StandInServer srv, StandInServer.Session s) throws StandInServer.Refusal;
    }

    private int command(Command c) {
        StandInServer srv = server;
        return srv == null ? -1 : srv.command(this, c);
    }

    // ---- connection ----

    /**
     * Connects to host:tcpPort (udpPort): only the address the stand-in setting names is reachable.
     * Returns false when this client is already connected; the outcome arrives as CON_SUCCESS or
     * CON_FAILED. The stand-in server takes encrypted and plain connections alike.
     */
    public boolean connect(String host, int tcpPort, int udpPort, boolean encrypted) {
        return StandInServer.connect(this, host, tcpPort, udpPort);
    }

    public boolean disconnect() {
        StandInServer srv = server;
        if (srv != null) srv.disconnect(this);
        queue.clear();
        setFlags(~ClientFlag.SNDOUTPUT_MUTE, 0);
        return true;
    }

    public synchronized int getFlags() {
        return flags;
    }

    /** Clears the bits of clear, then sets those of set. */
    synchronized void setFlags(int clear, int set) {
        flags = (flags & ~clear) | set;
    }

    /**
     * Waits up to timeoutMsec for the next event and copies it into msg. Each call first moves file
     * transfers, a streamed media file and a recording one step forward.
     */
    public boolean getMessage(TTMessage msg, int timeoutMsec) {
        StandInServer srv = server;
        if (srv != null) srv.advance(this);
        TTMessage next;
        try {
            next = timeoutMsec > 0 ? queue.poll(timeoutMsec, TimeUnit.MILLISECONDS) : queue.poll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (next == null) return false;
        if (next.nClientEvent == ClientEvent.CON_SUCCESS) {
            setFlags(ClientFlag.CONNECTING, ClientFlag.CONNECTED);
        } else if (next.nClientEvent == ClientEvent.CON_FAILED) {
            setFlags(ClientFlag.CONNECTING, 0);
        }
        next.copyTo(msg);
        return true;
    }

    /** Queues event 500 (user state change) with the given user as this client sees it now. */
    public boolean pumpMessage(int clientEvent, int identifier) {
        StandInServer srv = server;
        return clientEvent == ClientEvent.USER_STATECHANGE && srv != null && srv.pumpUserState(this, identifier);
    }

    // ---- session commands ----

    public int doLoginEx(String nickname, String username, String password, String clientName) {
        return command((srv, s) -> srv.login(this, s, nickname, username, password, clientName));
    }

    public int doChangeNickname(String nickname) {
        return command((srv, s) -> srv.changeNickname(srv.need(s), nickname));
    }

    public int doChangeStatus(int statusMode, String statusMessage) {
        return command((srv, s) -> srv.changeStatus(srv.need(s), statusMode, statusMessage));
    }

    public int doTextMessage(TextMessage msg) {
        return command((srv, s) -> srv.textMessage(srv.need(s), msg));
    }

    public int doSubscribe(int userId, int subscriptions) {
        return command((srv, s) -> srv.subscribe(srv.need(s), userId, subscriptions, true));
    }

    public int doUnsubscribe(int userId, int subscriptions) {
        return command((srv, s) -> srv.subscribe(srv.need(s), userId, subscriptions, false));
    }

    // ---- channels ----

    public int doJoinChannelByID(int channelId, String password) {
        return command((srv, s) -> srv.join(srv.need(s), channelId, password));
    }

    /** Joins the channel; one with nChannelID 0 is first made as a temporary channel. */
    public int doJoinChannel(Channel channel) {
        return command((srv, s) -> srv.joinNew(srv.need(s), channel));
    }

    public int doLeaveChannel() {
        return command((srv, s) -> srv.leave(srv.need(s)));
    }

    public int doMakeChannel(Channel channel) {
        return command((srv, s) -> srv.makeChannel(srv.need(s), channel, false));
    }

    public int doUpdateChannel(Channel channel) {
        return command((srv, s) -> srv.updateChannel(srv.need(s), channel));
    }

    public int doRemoveChannel(int channelId) {
        return command((srv, s) -> srv.removeChannel(srv.need(s), channelId));
    }

    public int doChannelOp(int userId, int channelId, boolean makeOperator) {
        return command((srv, s) -> srv.channelOp(srv.need(s), userId, channelId, null, makeOperator));
    }

    public int doChannelOpEx(int userId, int channelId, String operatorPassword, boolean makeOperator) {
        return command((srv, s) -> srv.channelOp(srv.need(s), userId, channelId, operatorPassword, makeOperator));
    }

    public int doKickUser(int userId, int channelId) {
        return command((srv, s) -> srv.kick(srv.need(s), userId, channelId));
    }

    public int doMoveUser(int userId, int channelId) {
        return command((srv, s) -> srv.move(srv.need(s), userId, channelId));
    }

    // ---- bans ----

    /** Bans the user's address; channelId 0 from the server, else from that channel. */
    public int doBanUser(int userId, int channelId) {
        return command((srv, s) -> srv.ban(srv.need(s), userId, channelId));
    }

    public int doUnBanUserEx(BannedUser bannedUser) {
        return command((srv, s) -> srv.unban(srv.need(s), bannedUser));
    }

    /** Lists the bans of a channel, or every ban for channelId 0, as CMD_BANNEDUSER events. */
    public int doListBans(int channelId, int index, int count) {
        return command((srv, s) -> srv.listBans(srv.need(s), channelId, index, count));
    }

    // ---- user accounts and server ----

    /** Creates the account, or replaces the one with the same username. */
    public int doNewUserAccount(UserAccount account) {
        return command((srv, s) -> srv.newAccount(srv.need(s), account));
    }

    public int doDeleteUserAccount(String username) {
        return command((srv, s) -> srv.deleteAccount(srv.need(s), username));
    }

    public int doListUserAccounts(int index, int count) {
        return command((srv, s) -> srv.listAccounts(srv.need(s), index, count));
    }

    public int doUpdateServer(ServerProperties properties) {
        return command((srv, s) -> srv.updateServer(srv.need(s), properties));
    }

    // ---- files ----

    public int doSendFile(int channelId, String localFilePath) {
        return command((srv, s) -> srv.sendFile(srv.need(s), channelId, localFilePath));
    }

    public int doRecvFile(int channelId, int fileId, String localFilePath) {
        return command((srv, s) -> srv.recvFile(srv.need(s), channelId, fileId, localFilePath));
    }

    public int doDeleteFile(int channelId, int fileId) {
        return command((srv, s) -> srv.deleteFile(srv.need(s), channelId, fileId));
    }

    public boolean getFileTransferInfo(int transferId, FileTransfer transfer) {
        StandInServer srv = server;
        return srv != null && srv.transferInfo(this, transferId, transfer);
    }

    public boolean cancelFileTransfer(int transferId) {
        StandInServer srv = server;
        return srv != null && srv.cancelTransfer(this, transferId);
    }

    // ---- queries ----

    public int getMyUserID() {
        StandInServer.Session s = session;
        return s == null ? 0 : s.id;
    }

    public int getMyChannelID() {
        StandInServer.Session s = session;
        return s == null ? 0 : s.channelId;
    }

    public int getRootChannelID() {
        return session == null ? 0 : StandInServer.ROOT_ID;
    }

    public boolean getMyUserAccount(UserAccount account) {
        StandInServer.Session s = session;
        if (s == null) return false;
        account.copy(s.account);
        return true;
    }

    public boolean getUser(int userId, User user) {
        StandInServer srv = server;
        return srv != null && srv.getUser(this, userId, user);
    }

    public boolean isChannelOperator(int userId, int channelId) {
        StandInServer srv = server;
        return srv != null && srv.isOperator(userId, channelId);
    }

    public String getChannelPath(int channelId) {
        StandInServer srv = server;
        return srv == null ? null : srv.channelPath(channelId);
    }

    public int getChannelIDFromPath(String path) {
        StandInServer srv = server;
        return srv == null ? 0 : srv.channelIdFromPath(path);
    }

    /** With channels null only count is set; else the array is filled and count set to the number filled. */
    public boolean getServerChannels(Channel[] channels, IntPtr count) {
        StandInServer srv = server;
        return srv != null && session != null && srv.serverChannels(this, channels, count);
    }

    public boolean getServerProperties(ServerProperties properties) {
        StandInServer srv = server;
        return srv != null && srv.serverProperties(this, properties);
    }

    public boolean getClientStatistics(ClientStatistics stats) {
        if (server == null) return false;
        stats.nUdpBytesSent = bytesSent;
        stats.nUdpBytesRecv = bytesRecv;
        stats.nUdpPingTimeMs = 0;
        return true;
    }

    // ---- audio (no device: states, events and silence) ----

    public boolean enableVoiceTransmission(boolean enable) {
        StandInServer srv = server;
        if (srv == null) setFlags(ClientFlag.VOICE_TRANSMIT, enable ? ClientFlag.VOICE_TRANSMIT : 0);
        else srv.transmit(this, enable);
        return true;
    }

    public boolean enableVoiceActivation(boolean enable) {
        StandInServer srv = server;
        if (srv == null) setFlags(ClientFlag.VOICE_ACTIVATION, enable ? ClientFlag.VOICE_ACTIVATION : 0);
        else srv.voiceActivation(this, enable);
        return true;
    }

    public boolean closeSoundInputDevice() {
        return enableVoiceTransmission(false) && enableVoiceActivation(false);
    }

    public int getSoundOutputVolume() {
        return soundOutputVolume;
    }

    public boolean setSoundOutputVolume(int volume) {
        soundOutputVolume = volume;
        return true;
    }

    public boolean setSoundOutputMute(boolean mute) {
        setFlags(ClientFlag.SNDOUTPUT_MUTE, mute ? ClientFlag.SNDOUTPUT_MUTE : 0);
        return true;
    }

    public int getSoundInputGainLevel() {
        return soundInputGainLevel;
    }

    public boolean setSoundInputGainLevel(int level) {
        soundInputGainLevel = level;
        return true;
    }

    /** This user's voice from the app's own capture: while transmitting, the users who hear it get it, at the input gain. */
    public boolean insertAudioBlock(AudioBlock block) {
        StandInServer srv = server;
        return srv != null && srv.insertVoice(this, block);
    }

    public boolean setUserVolume(int userId, int streamType, int volume) {
        StandInServer srv = server;
        return srv != null && srv.setLocalAudio(this, userId, streamType, a -> {
            if (streamType == StandInServer.STREAM_VOICE) a.volumeVoice = volume;
            else a.volumeMedia = volume;
        });
    }

    public boolean setUserMute(int userId, int streamType, boolean mute) {
        StandInServer srv = server;
        return srv != null && srv.setLocalAudio(this, userId, streamType,
                a -> a.muteBits = mute ? a.muteBits | StandInServer.muteBit(streamType) : a.muteBits & ~StandInServer.muteBit(streamType));
    }

    public boolean setUserStereo(int userId, int streamType, boolean leftSpeaker, boolean rightSpeaker) {
        StandInServer srv = server;
        return srv != null && srv.setLocalAudio(this, userId, streamType, a -> {
            boolean[] side = streamType == StandInServer.STREAM_VOICE ? a.stereoVoice : a.stereoMedia;
            side[0] = leftSpeaker;
            side[1] = rightSpeaker;
        });
    }

    /** The voice a transmitting user's client inserted, else 40 ms of silence; null when the user does not transmit. */
    public AudioBlock acquireUserAudioBlock(int streamTypes, int userId) {
        StandInServer srv = server;
        return srv == null ? null : srv.audioBlock(this, userId);
    }

    /** Streams a file to the joined channel; a WAV file plays for its length, anything else ends at once. */
    public boolean startStreamingMediaFileToChannel(String path, VideoCodec videoCodec) {
        StandInServer srv = server;
        return srv != null && srv.startStreaming(this, path);
    }

    /** Records the channel's audio (silence) to a file; format 2 = WAV, the only one the stand-in writes. */
    public boolean startRecordingMuxedStreams(int streamTypes, Channel.AudioCodec codec, String path, int format) {
        StandInServer srv = server;
        return srv != null && srv.startRecording(this, streamTypes, codec, path, format);
    }

    public boolean stopRecordingMuxedStreams() {
        StandInServer srv = server;
        return srv != null && srv.stopRecording(this);
    }

    /**
     * Records what the user sends (silence while the user transmits in this client's channel) to a
     * file of its own in the folder, named by fileNameVars with %nickname% and %userid%
     * filled in; format 2 = WAV, the only one the stand-in writes. An empty folder ends the recording.
     */
    public boolean setUserMediaStorageDir(int userId, String folderPath, String fileNameVars, int format) {
        StandInServer srv = server;
        return srv != null && srv.setUserRecording(this, userId, folderPath, fileNameVars, format);
    }
}
