/*
 * Routes client events to listeners. Each register method stores, under an event code, a callback
 * tagged with its listener. processEvent takes one fresh message from the client with getMessage
 * and calls every callback stored under that message's code. Registering the same listener again
 * for a code first drops its earlier entry, so a listener holds at most one entry per code.
 */
package dk.galbemex.events;

import dk.galbemex.ClientEvent;
import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalkBase;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the client SDK's event handler: listeners are registered per event code and each
 * event taken from a client object with getMessage goes to the listeners of its code.
 * The app's extended event handler overrides processEvent to route on the main thread.
 * A register call with enable = false removes that listener from that event again.
 */
public class TeamTalkEventHandler {
    /**
     * Event code to its callbacks. A change replaces the Vector, so a Vector handed to a dispatch
     * never changes while it is walked (listeners may unregister themselves during an event).
     */
    protected final Map<Integer, Vector<ProcessTTMessage>> listeners = new ConcurrentHashMap<>();

    /** Takes one event from the client (waiting up to timeoutMsec) and hands it to its listeners. */
    public boolean processEvent(TeamTalkBase ttclient, int timeoutMsec) {
        TTMessage msg = new TTMessage();
        if (!ttclient.getMessage(msg, timeoutMsec)) return false;
        Vector<ProcessTTMessage> v = listeners.get(msg.nClientEvent);
        if (v != null) {
            for (ProcessTTMessage p : v) p.processTTMessage(msg);
        }
        return true;
    }

    public synchronized void unregisterListener(Object listener) {
        for (Map.Entry<Integer, Vector<ProcessTTMessage>> e : listeners.entrySet()) {
            Vector<ProcessTTMessage> v = new Vector<>(e.getValue());
            // Entries are matched by object identity (==), not equals. Codes that hold no entry
            // for this listener keep their Vector unreplaced.
            if (v.removeIf(p -> ((Entry) p).owner == listener)) e.setValue(v);
        }
    }

    private synchronized void register(int event, Object owner, boolean enable, ProcessTTMessage call) {
        Vector<ProcessTTMessage> v = new Vector<>(listeners.getOrDefault(event, new Vector<>()));
        v.removeIf(p -> ((Entry) p).owner == owner);
        if (enable) v.add(new Entry(owner, call));
        listeners.put(event, v);
    }

    /** A callback together with the listener it came from, so unregisterListener can find it. */
    private static final class Entry implements ProcessTTMessage {
        final Object owner;
        final ProcessTTMessage call;

        Entry(Object owner, ProcessTTMessage call) {
            this.owner = owner;
            this.call = call;
        }

        @Override
        public void processTTMessage(TTMessage msg) {
            call.processTTMessage(msg);
        }
    }

    public void registerOnConnectSuccessListener(ClientEventListener.OnConnectSuccessListener l, boolean enable) {
        register(ClientEvent.CON_SUCCESS, l, enable, m -> l.onConnectSuccess());
    }

    public void registerOnConnectFailedListener(ClientEventListener.OnConnectFailedListener l, boolean enable) {
        register(ClientEvent.CON_FAILED, l, enable, m -> l.onConnectFailed());
    }

    public void registerOnConnectionLostListener(ClientEventListener.OnConnectionLostListener l, boolean enable) {
        register(ClientEvent.CON_LOST, l, enable, m -> l.onConnectionLost());
    }

    public void registerOnEncryptionErrorListener(ClientEventListener.OnEncryptionErrorListener l, boolean enable) {
        register(ClientEvent.ENCRYPTION_ERROR, l, enable, m -> l.onEncryptionError(m.nSource, m.clienterrormsg));
    }

    public void registerOnCmdError(ClientEventListener.OnCmdErrorListener l, boolean enable) {
        register(ClientEvent.CMD_ERROR, l, enable, m -> l.onCmdError(m.nSource, m.clienterrormsg));
    }

    public void registerOnCmdSuccess(ClientEventListener.OnCmdSuccessListener l, boolean enable) {
        register(ClientEvent.CMD_SUCCESS, l, enable, m -> l.onCmdSuccess(m.nSource));
    }

    public void registerOnCmdProcessing(ClientEventListener.OnCmdProcessingListener l, boolean enable) {
        // bActive is true when a command starts and false when it ends, so complete is its
        // negation.
        register(ClientEvent.CMD_PROCESSING, l, enable, m -> l.onCmdProcessing(m.nSource, !m.bActive));
    }

    public void registerOnCmdMyselfLoggedIn(ClientEventListener.OnCmdMyselfLoggedInListener l, boolean enable) {
        register(ClientEvent.CMD_MYSELF_LOGGEDIN, l, enable, m -> l.onCmdMyselfLoggedIn(m.nSource, m.useraccount));
    }

    public void registerOnCmdMyselfKickedFromChannel(ClientEventListener.OnCmdMyselfKickedFromChannelListener l, boolean enable) {
        register(ClientEvent.CMD_MYSELF_KICKED, l, enable, m -> l.onCmdMyselfKickedFromChannel(m.nSource, m.user));
    }

    public void registerOnCmdUserLoggedIn(ClientEventListener.OnCmdUserLoggedInListener l, boolean enable) {
        register(ClientEvent.CMD_USER_LOGGEDIN, l, enable, m -> l.onCmdUserLoggedIn(m.user));
    }

    public void registerOnCmdUserLoggedOut(ClientEventListener.OnCmdUserLoggedOutListener l, boolean enable) {
        register(ClientEvent.CMD_USER_LOGGEDOUT, l, enable, m -> l.onCmdUserLoggedOut(m.user));
    }

    public void registerOnCmdUserUpdate(ClientEventListener.OnCmdUserUpdateListener l, boolean enable) {
        register(ClientEvent.CMD_USER_UPDATE, l, enable, m -> l.onCmdUserUpdate(m.user));
    }

    public void registerOnCmdUserJoinedChannel(ClientEventListener.OnCmdUserJoinedChannelListener l, boolean enable) {
        register(ClientEvent.CMD_USER_JOINED, l, enable, m -> l.onCmdUserJoinedChannel(m.user));
    }

    public void registerOnCmdUserLeftChannel(ClientEventListener.OnCmdUserLeftChannelListener l, boolean enable) {
        register(ClientEvent.CMD_USER_LEFT, l, enable, m -> l.onCmdUserLeftChannel(m.nSource, m.user));
    }

    public void registerOnCmdUserTextMessage(ClientEventListener.OnCmdUserTextMessageListener l, boolean enable) {
        register(ClientEvent.CMD_USER_TEXTMSG, l, enable, m -> l.onCmdUserTextMessage(m.textmessage));
    }

    public void registerOnCmdChannelNew(ClientEventListener.OnCmdChannelNewListener l, boolean enable) {
        register(ClientEvent.CMD_CHANNEL_NEW, l, enable, m -> l.onCmdChannelNew(m.channel));
    }

    public void registerOnCmdChannelUpdate(ClientEventListener.OnCmdChannelUpdateListener l, boolean enable) {
        register(ClientEvent.CMD_CHANNEL_UPDATE, l, enable, m -> l.onCmdChannelUpdate(m.channel));
    }

    public void registerOnCmdChannelRemove(ClientEventListener.OnCmdChannelRemoveListener l, boolean enable) {
        register(ClientEvent.CMD_CHANNEL_REMOVE, l, enable, m -> l.onCmdChannelRemove(m.channel));
    }

    public void registerOnCmdServerUpdate(ClientEventListener.OnCmdServerUpdateListener l, boolean enable) {
        register(ClientEvent.CMD_SERVER_UPDATE, l, enable, m -> l.onCmdServerUpdate(m.serverproperties));
    }

    public void registerOnCmdFileNew(ClientEventListener.OnCmdFileNewListener l, boolean enable) {
        register(ClientEvent.CMD_FILE_NEW, l, enable, m -> l.onCmdFileNew(m.remotefile));
    }

    public void registerOnCmdFileRemove(ClientEventListener.OnCmdFileRemoveListener l, boolean enable) {
        register(ClientEvent.CMD_FILE_REMOVE, l, enable, m -> l.onCmdFileRemove(m.remotefile));
    }

    public void registerOnCmdBannedUser(ClientEventListener.OnCmdBannedUserListener l, boolean enable) {
        register(ClientEvent.CMD_BANNEDUSER, l, enable, m -> l.onCmdBannedUser(m.banneduser));
    }

    public void registerOnCmdUserAccount(ClientEventListener.OnCmdUserAccountListener l, boolean enable) {
        register(ClientEvent.CMD_USERACCOUNT, l, enable, m -> l.onCmdUserAccount(m.useraccount));
    }

    public void registerOnUserStateChange(ClientEventListener.OnUserStateChangeListener l, boolean enable) {
        register(ClientEvent.USER_STATECHANGE, l, enable, m -> l.onUserStateChange(m.user));
    }

    public void registerOnVoiceActivation(ClientEventListener.OnVoiceActivationListener l, boolean enable) {
        register(ClientEvent.VOICE_ACTIVATION, l, enable, m -> l.onVoiceActivation(m.bActive));
    }

    public void registerOnFileTransfer(ClientEventListener.OnFileTransferListener l, boolean enable) {
        register(ClientEvent.FILETRANSFER, l, enable, m -> l.onFileTransfer(m.filetransfer));
    }

    public void registerOnStreamMediaFile(ClientEventListener.OnStreamMediaFileListener l, boolean enable) {
        register(ClientEvent.STREAM_MEDIAFILE, l, enable, m -> l.onStreamMediaFile(m.mediafileinfo));
    }
}
