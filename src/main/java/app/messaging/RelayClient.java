/*
 * Adds end-to-end encrypted private messaging on top of ordinary text messages and a relay
 * WebSocket. Peers swap identity frames (BIND_REQUEST and BIND_RESPONSE) as chunked text messages,
 * and the relay confirms each identity with a LOOKUP. After that, openRoute asks the relay for a
 * session, and OPENED, the NOISE exchange and SESSION_READY bring it to SECURE. sendText and
 * sendTyping then encrypt through sendEncrypted, and handleEncryptedPayload decrypts what comes
 * back. Per-connection state lives in plain maps on this object and is torn down together by
 * resetSessions; route states go through setRouteState. A generation counter, raised on every
 * reset, reconnect and socket open, separates callbacks of the current socket from older ones.
 */
package app.messaging;

import android.util.Log;

import com.google.gson.JsonObject;

import app.core.DispatchHolder;

import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.data.KeyIdentity;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.EventTask;
import dk.galbemex.utils.NamedThreadFactory;

import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.crypto.ShortBufferException;

import app.listeners.ResultCallback;
import app.relay.RelayTask;
import app.transport.store.FrameCodec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Holds one user's messaging state for one server login; start fills it in, reset and
 * resetSessions clear it.
 */
public final class RelayClient implements AutoCloseable {
    /**
     * A single OkHttpClient is shared by every instance and also serves as the WebSocket factory
     * stored in clientConfig.
     */
    public static final OkHttpClient httpClient = new OkHttpClient();

    public final WebSocket.Factory clientConfig;
    /**
     * The core pool size is 1, so postTask work, timeouts and retries scheduled here run one at a
     * time on one thread. The constructor's remove-on-cancel policy takes cancelled timers out of
     * the queue at once.
     */
    public final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(2));
    /**
     * Its fragments collection is emptied by resetSessions along with the other per-connection
     * state.
     */
    public final FrameCodec store = new FrameCodec();
    public final DispatchHolder callbacks;

    // Core State
    public KeyIdentity identity;
    /**
     * An empty registrationId means the relay has not registered this socket yet. REGISTERED
     * rejects a second one while it is set, and connectPeer and handleBindRequest check it before
     * talking to the relay. epoch is a new UUID on each start; it goes into bind frames and the
     * handshake prologue, and peers use it in their dedupe key.
     */
    public String registrationId = "", epoch = "", server = "", label = "";
    public WebSocket webSocket;
    /**
     * generation is compared by scheduleReconnect and stamped onto delivered messages. selfUserId
     * is excluded by isRelayCapable and is 0 after reset.
     */
    public volatile int generation, selfUserId;
    /**
     * connectTimeout is cancelled when REGISTERED arrives; reconnectTask holds the pending backoff
     * reconnect, if any.
     */
    public ScheduledFuture connectTimeout, reconnectTask;

    // User interaction state
    public final HashSet<Integer> subscribedUsers = new HashSet<>();
    /**
     * Users listed here report PLAINTEXT in getRouteState; secureSession and connectPeer never try
     * encryption for them.
     */
    public final ConcurrentHashMap.KeySetView<Integer, Boolean> plaintextUsers = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by routeKey, so one peer has separate entries for "tt" and "wss".
     */
    public final ConcurrentHashMap<String, EncryptionState> routeStates = new ConcurrentHashMap<>();

    /**
     * Identities confirmed by a relay lookup, keyed by user id; OPENED looks up the other side's
     * registration here.
     */
    public final HashMap<Integer, PeerIdentity> peers = new HashMap<>();
    /**
     * Our own outstanding BIND_REQUEST per peer, with its nonce and retry timers.
     */
    public final HashMap<Integer, BindTarget> pendingBinds = new HashMap<>();
    /**
     * Binds received before registration, at most 32 peers, flushed into lookups on REGISTERED.
     */
    public final HashMap<Integer, PendingBind> pendingBindQueue = new HashMap<>();
    /**
     * Lookups in flight, keyed by the requestId sent in LOOKUP; queueLookup caps them at 32.
     */
    public final HashMap<String, PendingBind> pendingLookups = new HashMap<>();
    /**
     * Keyed by relay session id, the same value an Endpoint keeps in host.
     */
    public final HashMap<String, Endpoint> sessions = new HashMap<>();
    /**
     * Encrypted texts waiting for the peer's ACK, keyed by the messageId sent in DATA.
     */
    public final HashMap<String, StreamBinding> outbox = new HashMap<>();
    /**
     * Insertion order lets handleEncryptedPayload evict the oldest key once the map grows past
     * 512.
     */
    public final LinkedHashMap<String, Boolean> seenMessages = new LinkedHashMap<>();

    /**
     * closed stops postTask and close; running is set by start and cleared by reset, and
     * getRouteState and connectPeer pick CONNECTING or FAILED from it.
     */
    public volatile boolean closed, running;
    public boolean autoReconnect = true;
    /**
     * Route keys that already have an OPEN sent; OPENED removes the key.
     */
    public final HashSet<String> openingRoutes = new HashSet<>();
    /**
     * Keyed by the command id of each plain part; all parts of one message map to the same
     * StreamState.
     */
    public final HashMap<String, StreamState> pendingTasks = new HashMap<>();
    /**
     * Exponent of the reconnect backoff; start and REGISTERED set it back to 0.
     */
    public int reconnectAttempts;

    public RelayClient( final DispatchHolder callbacks) {
        this.callbacks = callbacks;
        this.clientConfig = httpClient;
        scheduler.setRemoveOnCancelPolicy(true);
    }

    /**
     * Only the exception's simple class name is logged, never its message.
     */
    public static void logPeerError(final String reason, final int peer, final Exception error) {
        Log.w("TTX-SecureMessaging", reason + " peer=" + peer + (error == null ? "" : " error=" + error.getClass().getSimpleName()));
    }

    /**
     * For example, routeKey(7, "tt") gives "7:tt".
     */
    public static String routeKey(final int port, final String nickname) {
        return port + ":" + nickname;
    }

    /**
     * Handles one relay frame according to its op. An unknown op, or a session that names neither
     * side as us, throws to the caller; NOISE failures are caught here and close the session
     * instead.
     */
    public static void handleRelayMessage(
            final RelayClient connection,
            final JsonObject frame) throws NoSuchAlgorithmException, ShortBufferException {
        final HashMap<Integer, PeerIdentity> knownPeers = connection.peers;
        final String op = FrameCodec.getStringField(24, frame, "op");

        switch (op) {
            case "LOOKUP_RESULT" -> {
                // Removing the entry first means a second answer for the same requestId finds
                // nothing and is ignored.
                final PendingBind pending =
                        connection.pendingLookups.remove(FrameCodec.getUuidField(frame, "requestId"));
                if (pending == null) {
                    break;
                }
                final Future timeout = pending.timeout;
                if (timeout != null) {
                    timeout.cancel(false);
                }
                // A result for our own bind counts only while that bind's nonce is still the
                // current one; a lookup made for a peer's request (pending.request) is not tied to
                // our bind.
                if (!pending.request && !connection.isBound(pending.peer, pending.nonce)) {
                    break;
                }

                final var record = (JsonObject) frame.get("record");
                // The relay's record must agree with what the peer claimed in its bind frame: the
                // same user id, our server, the same registration, epoch and public key. The peer
                // must also still be relay-capable.
                final boolean valid =
                        record != null
                                && record.get("userId").getAsInt() == pending.peer
                                && connection.server.equals(FrameCodec.getStringField(512, record, "server"))
                                && pending.identity.registrationId.equals(
                                FrameCodec.getUuidField(record, "registrationId"))
                                && pending.identity.epoch.equals(
                                FrameCodec.getUuidField(record, "epoch"))
                                && pending.identity.identityKey.equals(
                                FrameCodec.getStringField(44, record, "identityPublicKey"))
                                && connection.isRelayCapable(pending.peer);

                if (!valid) {
                    logPeerError("LOOKUP_IDENTITY_REJECTED", pending.peer, null);
                    connection.dropPeer(pending.peer);
                    break;
                }

                final PeerIdentity existing = knownPeers.get(pending.peer);
                // A peer that comes back with a different registration or key first loses its old
                // sessions, binds and lookups through dropPeer; the new identity is then stored by
                // the put below.
                if (existing != null
                        && (!existing.registrationId.equals(pending.identity.registrationId)
                        || !existing.identityKey.equals(pending.identity.identityKey))) {
                    connection.dropPeer(pending.peer);
                }

                knownPeers.put(pending.peer, pending.identity);
                // When the peer asked, we answer with our own identity as a type-4 chunked
                // message. When the peer was answering us, our bind retries stop and a route opens
                // on the current transport.
                if (pending.request) {
                    if (!connection.sendChunked(
                            pending.peer,
                            4,
                            connection.buildBindFrame("BIND_RESPONSE", pending.nonce))) {
                        connection.dropPeer(pending.peer);
                    }
                } else {
                    connection.cancelBinds(pending.peer);
                    connection.openRoute(pending.peer, pending.identity, connection.currentRoute());
                }
            }
            // A session id already in sessions is skipped, so a repeated OPENED does not rebuild a
            // channel that exists.
            case "OPENED" -> {
                final String sessionId =
                        FrameCodec.getUuidField(frame, "sessionId");
                if (connection.sessions.containsKey(sessionId)) {
                    break;
                }

                final String init =
                        FrameCodec.getUuidField(frame, "initiator");
                final String resp =
                        FrameCodec.getUuidField(frame, "responder");
                final boolean initiator = connection.registrationId.equals(init);

                // The session must have this registration on one side; otherwise the frame is
                // rejected.
                if (!initiator && !connection.registrationId.equals(resp)) {
                    throw new SecurityException("Wrong endpoint");
                }

                // Find the peer that owns the other endpoint's registration
                final String peerReg = initiator ? resp : init;
                // Port 0 is left when no known peer owns the other registration; that case, or a
                // peer no longer capable, sends CLOSE for the session instead.
                int port = 0;
                for (final var entry : knownPeers.entrySet()) {
                    if (entry.getValue().registrationId.equals(peerReg)) {
                        port = entry.getKey();
                        break;
                    }
                }

                if (port != 0 && connection.isRelayCapable(port)) {
                    final String nick = FrameCodec.getStringField(3, frame, "route");
                    // Only the two route names "tt" and "wss" are accepted.
                    if  (!"tt".equals(nick) && !"wss".equals(nick)) {
                        throw new IllegalArgumentException("Unknown route");
                    }

                    // One session per peer and route: an older one is closed without telling the
                    // relay.
                    final Endpoint previous = connection.findSession(port, nick);
                    if (previous != null) {
                        connection.closeSession(previous, false);
                    }

                    final PeerIdentity peer = knownPeers.get(port);
                    // Both sides build the same text: each epoch is written after its own
                    // registration id. The initiator writes its own epoch after init, and the
                    // responder writes peer.epoch there, which is that same initiator epoch. A
                    // mismatch in server, ids, epochs or route makes the handshake fail.
                    final String prologue =
                            "TTX1\n" +
                                    connection.server +
                                    '\n' +
                                    init +
                                    '\n' +
                                    (initiator ? connection.epoch : peer.epoch) +
                                    '\n' +
                                    resp +
                                    '\n' +
                                    (initiator ? peer.epoch : connection.epoch) +
                                    '\n' +
                                    sessionId +
                                    '\n' +
                                    nick;

                    final Endpoint session =
                            new Endpoint(
                                    port,
                                    sessionId,
                                    nick,
                                    new CryptoChannel(
                                            initiator,
                                            connection.identity.privateKey,
                                            Base64.getDecoder().decode(peer.identityKey),
                                            prologue));
                    // The session is stored before the first handshake message goes out, so the
                    // NOISE reply can find it by id.
                    connection.sessions.put(sessionId, session);
                    connection.openingRoutes.remove(routeKey(port, nick));
                    connection.setRouteState(port, nick, EncryptionState.CONNECTING);
                    // The initiator writes the first handshake message now; a responder returns at
                    // once and waits for the peer's NOISE.
                    connection.continueHandshake(session);
                    // A HandshakeTimeoutTask is queued for 15 seconds later, holding this exact
                    // session object.
                    connection.scheduler.schedule(
                            new HandshakeTimeoutTask(connection, sessionId, session, 1), 15L,
                            TimeUnit.SECONDS);
                } else {
                    final var close = FrameCodec.createFrame("CLOSE");
                    close.addProperty("sessionId", sessionId);
                    connection.sendRelayFrame(close);
                }
            }
            case "DATA" -> {
                final Endpoint session =
                        connection.sessions.get(
                                FrameCodec.getUuidField(frame, "sessionId"));
                // DATA frames from the relay are used only for "wss" sessions; "tt" sessions carry
                // their ciphertext as chunked text messages.
                if (session != null && "wss".equals(session.nickname)) {
                    final String sender = FrameCodec.getUuidField(frame, "from");
                    // The relay's "from" must be the registration stored for the session's peer,
                    // or the frame is rejected.
                    if (!knownPeers
                            .get(session.port)
                            .registrationId
                            .equals(sender)) {
                        throw new SecurityException("Wrong sender");
                    }
                    connection.handleEncryptedPayload(session.port, frame, "wss");
                }
            }
            case "REGISTERED" -> {
                if (!connection.registrationId.isEmpty()) {
                    throw new SecurityException("Duplicate registration");
                }
                connection.registrationId =
                        FrameCodec.getUuidField(frame, "registrationId");
                // A successful registration resets the backoff, so the next failure waits 1 second
                // again.
                connection.reconnectAttempts = 0;
                final var connectTimeout = connection.connectTimeout;
                if (connectTimeout != null) {
                    connectTimeout.cancel(false);
                }
                // Binds queued while unregistered become lookups now; each one's 15-second queue
                // timer is cancelled first.
                for (final PendingBind pending :
                        new ArrayList<>(connection.pendingBindQueue.values())) {
                    pending.timeout.cancel(false);
                    connection.queueLookup(pending);
                }
                connection.pendingBindQueue.clear();
                // Every subscribed peer is contacted again, since reset or reconnect dropped all
                // sessions and identities.
                for (final var peer : connection.subscribedUsers) {
                    connection.connectPeer(peer);
                }
            }
            case "SESSION_READY" -> {
                final Endpoint session =
                        connection.sessions.get(
                                FrameCodec.getUuidField(frame, "sessionId"));
                if (session != null) {
                    // A session becomes SECURE only if this side's handshake already produced a
                    // cipher.
                    if (session.handler.cipher != null) {
                        session.connected = true;
                        connection.setRouteState(session.port, session.nickname, EncryptionState.SECURE);
                    }
                }
            }
            case "NOISE" -> {
                final Endpoint session =
                        connection.sessions.get(
                                FrameCodec.getUuidField(frame, "sessionId"));
                if (session == null) {
                    break;
                }
                try {
                    // The sender check and step check run inside the try, so any failure closes
                    // the session and notifies the relay.
                    if (!knownPeers
                            .get(session.port)
                            .registrationId
                            .equals(FrameCodec.getUuidField(frame, "from"))) {
                        throw new SecurityException("Wrong handshake sender");
                    }
                    // Steps count messages in both directions, and retryCount holds the last step
                    // sent or read. The initiator sends step 1; the responder expects 1, then
                    // writes 2; the initiator expects 2, and so on. A skipped or repeated step
                    // fails.
                    final int step = frame.get("step").getAsInt();
                    if (step != session.retryCount + 1) {
                        throw new SecurityException("Wrong handshake order");
                    }
                    session.retryCount = step;
                    session.handler.readMessage(
                            FrameCodec.decodeBase64Field(256, frame, "data"));
                    connection.continueHandshake(session);
                    // Once reading or writing has produced the cipher, READY tells the relay this
                    // side is done; SESSION_READY then marks the session connected.
                    if (session.handler.cipher != null) {
                        final var ready = FrameCodec.createFrame("READY");
                        ready.addProperty("sessionId", session.host);
                        if (!connection.sendRelayFrame(ready)) {
                            throw new IllegalStateException("Confirmation send failed");
                        }
                    }
                } catch (final Exception error) {
                    logPeerError("HANDSHAKE_FAILED", session.port, error);
                    connection.closeSession(session, true);
                }
            }
            case "SESSION_CLOSED" -> {
                final Endpoint session =
                        connection.sessions.get(
                                FrameCodec.getUuidField(frame, "sessionId"));
                if (session != null) {
                    connection.closeSession(session, false);
                }
            }
            case "ERROR" -> {
                String errCode;
                if (frame.has("code")) {
                    errCode = frame.get("code").getAsString();
                } else {
                    errCode = "UNKNOWN";
                }

                // Codes outside 1 to 40 upper-case letters or underscores are logged as INVALID;
                // for example "bad code" becomes RELAY_ERROR_INVALID.
                if (!errCode.matches("[A-Z_]{1,40}")) {
                    errCode = "INVALID";
                }
                logPeerError("RELAY_ERROR_" + errCode, 0, null);

                // An error naming a session closes it locally. One naming a lookup drops that peer
                // as a failed lookup. One naming neither restarts the relay connection.
                if (frame.has("sessionId")) {
                    final Endpoint session =
                            connection.sessions.get(
                                    frame.get("sessionId").getAsString());
                    if (session != null) {
                        connection.closeSession(session, false);
                    }
                } else if (frame.has("requestId")) {
                    final PendingBind pending =
                            connection.pendingLookups.remove(
                                    frame.get("requestId").getAsString());
                    if (pending != null) {
                        Future timeout = pending.timeout;
                        if (timeout != null) {
                            timeout.cancel(false);
                        }
                        connection.dropPeer(pending.peer);
                    }
                } else {
                    // Error not tied to a session or request: reconnect
                    connection.scheduleReconnect(connection.generation);
                }
            }
            default -> throw new IllegalArgumentException("Unknown relay operation");
        }
    }

    /**
     * Work is queued only while not closed; a submission the executor rejects is dropped silently.
     */
    public final void postTask(final Runnable task) {
        if (!closed) {
            try {
                scheduler.execute(new EventTask(this, 11, task));
            } catch (final RejectedExecutionException ignored) {
            }
        }
    }

    /**
     * Both routes of every subscribed peer become FAILED, whichever route is in use.
     */
    public final void failAllRoutes() {
        for (final int peer : subscribedUsers) {
            setRouteState(peer, "tt", EncryptionState.FAILED);
            setRouteState(peer, "wss", EncryptionState.FAILED);
        }
    }

    public final void dropPeer(final int peer) {
        // Iterates a copy because closeSession removes entries from sessions.
        for (final Endpoint session : new ArrayList<>(sessions.values())) {
            if (session.port == peer) {
                closeSession(session, true);
            }
        }
        // The identity is forgotten, binds and lookups are cleared, and both routes are marked
        // FAILED, so the next connectPeer starts from a new bind.
        peers.remove(peer);
        clearPeer(peer);
        setRouteState(peer, "tt", EncryptionState.FAILED);
        setRouteState(peer, "wss", EncryptionState.FAILED);
    }

    /**
     * Linear scan; returns the first session for that peer and route, or null.
     */
    public final Endpoint findSession(final int port, final String nickname) {
        for (final Endpoint session : sessions.values()) {
            if (session.port == port && session.nickname.equals(nickname)) {
                return session;
            }
        }
        return null;
    }

    /**
     * The muted flag makes this run once per state. A message sent in three parts has three
     * pendingTasks entries pointing at one state, and removeIf drops all three. deliver=true shows
     * the message in the conversation; the callback is told the outcome either way.
     */
    public final void finishPending( final StreamState state, final boolean deliver) {
        if (state.muted) {
            return;
        }
        state.muted = true;
        pendingTasks.values().removeIf(new Predicate<StreamState>() {
            @Override
            public boolean test(StreamState pending) {
                return pending == state;
            }
        });
        if (deliver) {
            deliverMessage(state.user);
        }
        callbacks.notifyChange(state.stream, deliver);
    }

    /**
     * Builds an incoming message addressed to this user; status is set later by deliverMessage.
     */
    public final ChunkedTextMessage newTextMessage(
            final int from, final String text, final int type, final String nick,
            final boolean read) {
        final var message = new ChunkedTextMessage();
            message.nMsgType = type;
            message.nFromUserID = from;
            message.nToUserID = selfUserId;
            message.szMessage = text;
            message.encrypted = read;
            message.transport = nick;
        return message;
    }

    /**
     * Sends a LOOKUP so the relay can confirm a peer's claimed registration; LOOKUP_RESULT or
     * ERROR completes it.
     */
    public final void queueLookup( final PendingBind pending) {
        final int user = pending.peer;
        final PeerIdentity identity = pending.identity;
        final String nonce = pending.nonce;
        final boolean force = pending.request;

        // Lookups for our own bind need the nonce to still match; forced ones (a peer's request)
        // skip that check.
        if (!isRelayCapable(user) || (!force && !isBound(user, nonce))) {
            return;
        }
        // An identical lookup already in flight (same peer, kind, nonce and identity) makes this
        // one a no-op.
        for (final PendingBind other : pendingLookups.values()) {
            if (other.peer == user
                    && other.request == force
                    && other.nonce.equals(nonce)
                    && other.identity.matches(identity)) {
                return;
            }
        }
        if (pendingLookups.size() >= 32) {
            logPeerError("LOOKUP_LIMIT", user, null);
            return;
        }
        final String reqId = UUID.randomUUID().toString();
        pendingLookups.put(reqId, pending);
        final var frame = FrameCodec.createFrame("LOOKUP");
        frame.addProperty("requestId", reqId);
        frame.addProperty("registrationId", identity.registrationId);
        // A failed send drops the peer at once; the map entry is removed by dropPeer's clearPeer.
        if (!sendRelayFrame(frame)) {
            logPeerError("LOOKUP_SEND_FAILED", user, null);
            dropPeer(user);
            return;
        }
        pending.timeout = scheduler.schedule(() -> {
            // A lookup the relay never answered drops the peer, as a rejected one does.
            if (pendingLookups.remove(reqId, pending)) {
                logPeerError("LOOKUP_TIMEOUT", user, null);
                dropPeer(user);
            }
        }, 15L, TimeUnit.SECONDS);
    }

    /**
     * Restarts the relay connection after a failure. The generation check ignores requests from a
     * socket that was already replaced, and the increment below makes any later call carrying the
     * old value return here.
     */
    public final void scheduleReconnect( final int expectedGeneration) {
        if (!running || generation != expectedGeneration) {
            return;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel(false);
        }
        reconnectTask = null;
        if (connectTimeout != null) {
            connectTimeout.cancel(false);
        }
        generation++;
        if (webSocket != null) {
            webSocket.cancel();
        }
        webSocket = null;
        registrationId = "";
        resetSessions();
        failAllRoutes();
        if (autoReconnect) {
            // The wait doubles per attempt: attempts 0 to 5 give 1, 2, 4, 8, 16 and 32 seconds,
            // and attempt 6 or more gives 64, capped to 60.
            final int delay = Math.min(60, 1 << Math.min(reconnectAttempts++, 6));
            final int generation = this.generation;
            reconnectTask = scheduler.schedule(
                    new RelaySessionTask(this, generation, 1), delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Decrypts one DATA payload for a session, checking that it belongs to the expected peer and
     * route, then handles ACK, TEXT or TYPING.
     */
    public final void handleEncryptedPayload(
            final int expectedPort, final JsonObject payload, final String route) {
        final HashMap<String, StreamBinding> outbox = this.outbox;
        final LinkedHashMap<String, Boolean> seenMessages = this.seenMessages;
        final String sessionId = FrameCodec.getUuidField(payload, "sessionId");
        final Endpoint session = sessions.get(sessionId);
        // Frames naming an unknown session, or one of another peer or route, are ignored without
        // closing anything.
        if (session == null
                || session.port != expectedPort
                || !session.nickname.equals(route)) {
            return;
        }

        try {
            final String messageId = FrameCodec.getUuidField(payload, "messageId");
            // A JSON number prints as plain digits; a quoted value keeps its quotes and fails the
            // pattern. Up to 19 digits pass, but a value above Long.MAX_VALUE makes parseLong
            // throw, which closes the session below.
            final String sequenceRaw = payload.get("sequence").toString();
            if (!sequenceRaw.matches("0|[1-9][0-9]{0,18}")) {
                throw new SecurityException("Invalid sequence");
            }
            final long sequence = Long.parseLong(sequenceRaw);

            // The associated data is built in the same form sendEncrypted uses on the sender,
            // binding the ciphertext to this session, message id and sequence.
            final byte[] plain =
                    session.handler.decrypt(
                            sequence,
                            "TTX1\n" + session.host + '\n' + messageId + '\n' + sequence,
                            FrameCodec.decodeBase64Field(24576, payload, "data"));

            final JsonObject clear;
            try {
                final String jsonStr =
                        StandardCharsets.UTF_8
                                .newDecoder()
                                .onMalformedInput(CodingErrorAction.REPORT)
                                .decode(ByteBuffer.wrap(plain))
                                .toString();
                clear = FrameCodec.parseFrame(jsonStr);
            } finally {
                // The decrypted bytes are zeroed whether or not decoding or parsing succeeds.
                Arrays.fill(plain, (byte) 0);
            }
            final String op = FrameCodec.getStringField(24, clear, "op");

            if (op.equals("ACK")) {
                // An ACK counts only when it arrives on the session the TEXT was sent on; the
                // message is then delivered and the callback told it succeeded.
                final StreamBinding binding = outbox.get(FrameCodec.getUuidField(clear, "messageId"));
                if (binding != null && binding.entry == session) {
                    outbox.remove(clear.get("messageId").getAsString());
                    deliverMessage(binding.user);
                    callbacks.notifyChange(binding.stream, true);
                }
            } else if (op.equals("TEXT")) {
                final byte[] textBytes=FrameCodec.decodeBase64Field(16384, clear,"textBytes");
                final String text;
                try {
                    text =
                            StandardCharsets.UTF_8
                                    .newDecoder()
                                    .onMalformedInput(CodingErrorAction.REPORT)
                                    .decode(ByteBuffer.wrap(textBytes))
                                    .toString();
                } finally {
                    Arrays.fill(textBytes, (byte) 0);
                }

                // Empty text is treated as malformed and closes the session.
                if (text.isEmpty()) {
                    throw new IllegalArgumentException("Empty text");
                }
                final User user = callbacks.getUserAt(expectedPort);
                // Without bit 1 of the local subscriptions the text is dropped, and no ACK is
                // sent.
                if (user == null || (user.uLocalSubscriptions & 1) == 0) {
                    return;
                }

                // The peer's epoch is part of the key, so the same messageId after the peer
                // restarts is not mistaken for a duplicate.
                final String dedupeKey =
                        expectedPort + ":" + peers.get(expectedPort).epoch + ":" + messageId;
                if (!seenMessages.containsKey(dedupeKey)) {
                    deliverMessage(
                            newTextMessage(
                                    expectedPort,
                                    text,
                                    1,
                                    route,
                                    true));
                    seenMessages.put(dedupeKey, Boolean.TRUE);
                    // Evicting the first key in insertion order keeps at most 512 entries, the
                    // oldest going first.
                    if (seenMessages.size() > 512) {
                        seenMessages.remove(seenMessages.keySet().iterator().next());
                    }
                }

                // Send ACK
                final var ack = FrameCodec.createFrame("ACK");
                ack.addProperty("messageId",messageId);

                // The ACK is sent for duplicates too, so a repeated TEXT is acknowledged again
                // without being shown twice.
                sendEncrypted(session,UUID.randomUUID().toString(), ack);

            } else if (op.equals("TYPING")) {
                User user=callbacks.getUserAt(expectedPort);
                // Typing notices need bit 8 of the local subscriptions; they arrive as type-4
                // messages whose text ends in "1" or "0".
                if (user != null && (user.uLocalSubscriptions & 8) != 0) {
                    deliverMessage(newTextMessage(
                            expectedPort,
                            "typing\r\n" + (clear.get("active").getAsBoolean() ? "1" : "0"),
                            4,
                            route,true));
                }
            } else {
                throw new IllegalArgumentException("Unknown encrypted payload");
            }
        } catch (final Exception error) {
            closeSession(session, true);
        }
    }

    public final boolean sendRelayFrame(final JsonObject frame) {
        // False when there is no socket or when OkHttp refuses to queue the text.
        return webSocket != null && webSocket.send(frame.toString());
    }

    public final void openRoute(
            final int peer, final PeerIdentity identity, final String route) {
        final String key = routeKey(peer, route);
        // An OPEN already pending for this peer and route is not sent twice.
        if (openingRoutes.contains(key)) {
            return;
        }
        openingRoutes.add(key);
        final var frame = FrameCodec.createFrame("OPEN");
        frame.addProperty("target", identity.registrationId);
        frame.addProperty("route", route);
        if (!sendRelayFrame(frame)) {
            openingRoutes.remove(key);
            setRouteState(peer, route, EncryptionState.FAILED);
        }
        // A RouteOpenTask is queued 15 seconds ahead with the route key, even when the send
        // failed.
        scheduler.schedule(new RouteOpenTask(this, key, peer, route), 15L, TimeUnit.SECONDS);
    }

    public final boolean isBound( final int peer, final  String nonce) {
        final BindTarget target = pendingBinds.get(peer);
        // True only while our outstanding bind to this peer uses exactly that nonce.
        return target != null && target.nonce.equals(nonce);
    }

    public final String currentRoute() {
        final var serverSession=(ServerSession)callbacks.payload;
        // The profile setting "clean_private_messaging" selects the relay route "wss"; otherwise
        // "tt", over text messages.
        return ClientPrefs.openProfilePrefs(serverSession.teamTalkService,serverSession.serverKey).getBoolean("clean_private_messaging",false) ? "wss" : "tt";
    }

    /**
     * Sends a JSON frame as a run of text messages. Each fragment is
     * "TTX1:transferId:index:count:data", and data is a 400-character slice of the Base64 of the
     * frame.
     */
    public final boolean sendChunked( final int nUserID, final int type,
                                 final JsonObject payloadFrame)
    {
        final byte[] raw = payloadFrame.toString().getBytes(StandardCharsets.UTF_8);
        // The limit applies to the UTF-8 bytes before Base64, which grows them by about a third.
        if (raw.length > 65536) {
            throw new IllegalArgumentException("Frame too large");
        }

        // Split the Base64 frame into text message fragments of 400 characters
        final String encoded =
                Base64.getEncoder().encodeToString(raw);
        final String transferId = UUID.randomUUID().toString();
        // Ceiling division: 1000 bytes encode to 1336 characters, giving (1336 + 399) / 400 = 4
        // fragments of 400, 400, 400 and 136.
        final int count = (encoded.length() + 400 - 1) / 400;
        final List<String> fragments = new ArrayList<>(count);

        int index = 0;
        while (index < count) {
            final int currentIndex = index++;
            final int start = currentIndex * 400;
            final int end = Math.min(index * 400, encoded.length());
            fragments.add(
                    "TTX1"
                            + ':'
                            + transferId
                            + ':'
                            + currentIndex
                            + ':'
                            + count
                            + ':'
                            + encoded.substring(start, end));
        }

        for (final var fragment : fragments) {
            final var packet = new TextMessage();
            packet.nFromUserID = selfUserId;
            packet.nToUserID = nUserID;
            packet.nMsgType = type;
            packet.szMessage = fragment;
            packet.bMore = false;
            // Stops at the first fragment the sender refuses; fragments already sent are not taken
            // back.
            if (callbacks.sendTextMessage(packet) <= 0) {
                return false;
            }
        }
        return true;
    }

    public final void setRouteState(
            final int peer, final String nickname, final EncryptionState state) {
        // put returns the previous state, and enum values compare by identity. An update is
        // scheduled on every change, including a first-time state (previous null).
        if (routeStates.put(routeKey(peer, nickname), state) != state) {
            this.callbacks.scheduleUpdate();
        }
    }

    public final EncryptionState getRouteState(final int peer) {
        // Order matters: a plaintext user reports PLAINTEXT, then an incapable one UNSUPPORTED,
        // then the stored state of the current route. The default is CONNECTING while running,
        // else FAILED.
        if (plaintextUsers.contains(peer)) {
            return EncryptionState.PLAINTEXT;
        }
        if (!isRelayCapable(peer)) {
            return EncryptionState.UNSUPPORTED;
        }
        return routeStates.getOrDefault(
                routeKey(peer, currentRoute()),
                running ? EncryptionState.CONNECTING : EncryptionState.FAILED);
    }

    /**
     * Beyond what resetSessions clears, this stops running, ends the socket, forgets registration,
     * subscriptions, dedupe history and identity, and closes the identity.
     */
    public final void reset() {
        running = false;
        generation++;
        if (reconnectTask != null) {
            reconnectTask.cancel(false);
        }
        reconnectTask = null;
        if (connectTimeout != null) {
            connectTimeout.cancel(false);
        }
        if (webSocket != null) {
            webSocket.cancel();
        }
        webSocket = null;
        registrationId = "";
        resetSessions();
        failAllRoutes();
        plaintextUsers.clear();
        seenMessages.clear();
        subscribedUsers.clear();
        if (identity != null) {
            identity.close();
        }
        identity = null;
        selfUserId = 0;
    }

    /**
     * Starts the client after login: the session's server, this user's id and the stored identity, a new
     * epoch, then the relay socket. A client that still runs is reset first.
     */
    public final void start(final String server, final int selfUserId) {
        // Runs on the scheduler thread, so a reset of the previous run finishes before new state
        // is set.
        postTask(() -> {
            if (running) {
                reset();
            }
            try {
                // When loading fails the client stays not running and no socket opens.
                identity = callbacks.loadOrCreateIdentity();
            } catch (final Exception error) {
                logPeerError("IDENTITY_UNAVAILABLE", 0, error);
                return;
            }
            this.server = server;
            this.selfUserId = selfUserId;
            epoch = UUID.randomUUID().toString();
            reconnectAttempts = 0;
            running = true;
            openWebSocket();
        });
    }

    /** The peer's secure session on the current route, or null when it has none ready. */
    public final Endpoint secureSession(final int peer) {
        // Plaintext users never get a session, and a session still handshaking counts as none.
        final Endpoint session = plaintextUsers.contains(peer) ? null : findSession(peer, currentRoute());
        return session != null && session.connected ? session : null;
    }

    /**
     * Sends a private text (runs on the queue). To a peer with a secure session it goes as an encrypted TEXT
     * and is delivered to the conversation when the peer's ACK comes; otherwise it goes plain, in parts the
     * server takes, and is delivered when the server has taken every part. The callback hears the outcome.
     */
    public final void sendText(final ChunkedTextMessage message, final ResultCallback callback) {
        final Endpoint session = secureSession(message.nToUserID);
        if (session != null) {
            final String messageId = UUID.randomUUID().toString();
            final var frame = FrameCodec.createFrame("TEXT");
            // The text travels as Base64 of its UTF-8 bytes inside the encrypted JSON.
            frame.addProperty("textBytes", Base64.getEncoder().encodeToString(message.szMessage.getBytes(StandardCharsets.UTF_8)));
            message.encrypted = true;
            message.transport = session.nickname;
            // The entry is stored before sending and keyed by the messageId put into DATA; the
            // peer's ACK carrying that id completes it.
            outbox.put(messageId, new StreamBinding(session, message, callback));
            try {
                sendEncrypted(session, messageId, frame);
            } catch (final Exception error) {
                // Closing the session reports every send still waiting on it, this one included, as failed.
                logPeerError("TEXT_SEND_FAILED", session.port, error);
                closeSession(session, true);
            }
            return;
        }
        final StreamState state = new StreamState(message, callback, 0);
        // Each part that the sender accepts gets an entry under its command id, all pointing to
        // one state; a refused part ends the whole message as failed.
        for (final Object part : message.split()) {
            final int cmdId = callbacks.sendTextMessage((TextMessage) part);
            if (cmdId <= 0) {
                finishPending(state, false);
                return;
            }
            // level counts the parts accepted so far.
            state.level++;
            pendingTasks.put(String.valueOf(cmdId), state);
        }
        // An EventTask carrying the state is queued for 15 seconds later.
        scheduler.schedule(new EventTask(this, 12, state), 15L, TimeUnit.SECONDS);
    }

    /** Sends a typing notice as an encrypted TYPING to a peer with a secure session; false when it has none. */
    public final boolean sendTyping(final int peer, final boolean active) {
        final Endpoint session = secureSession(peer);
        if (session == null) {
            return false;
        }
        final var frame = FrameCodec.createFrame("TYPING");
        frame.addProperty("active", active);
        try {
            sendEncrypted(session, UUID.randomUUID().toString(), frame);
            return true;
        } catch (final Exception error) {
            logPeerError("TYPING_SEND_FAILED", peer, error);
            closeSession(session, true);
            return false;
        }
    }

    public final boolean isRelayCapable( final int user) {
        User clientUser=callbacks.getUserAt(user);
        // Capable means another user who is known to the session and whose client name passes
        // ClientPrefs.isSupportedClient.
        return user != selfUserId && clientUser!=null && ClientPrefs.isSupportedClient(clientUser.szClientName);
    }

    /**
     * Encrypts a payload as one DATA frame and sends it over the session's route; it throws when
     * the session has no cipher or the send fails.
     */
    public final void sendEncrypted(
            final Endpoint session, final String messageId,
            final JsonObject payload)
            throws ShortBufferException {
        final CryptoChannel handler = session.handler;
        // The sequence is the channel's send counter, and the receiver decrypts with the same
        // number.
        final long sequence = handler.sendNonce;
        final String aad =
                "TTX1\n" + session.host + '\n' + messageId + '\n' + sequence;
        final byte[] plain =
                payload.toString().getBytes(StandardCharsets.UTF_8);

        // 65520 bytes of plaintext plus the 16 extra output bytes fit in 65536.
        if (handler.cipher == null || plain.length > 65520) {
            throw new IllegalStateException("Session unavailable");
        }
        final byte[] encrypted =  new byte[plain.length + 16];
        final int written =  handler.encrypt(aad.getBytes(StandardCharsets.UTF_8), plain, encrypted);
        // The counter advances right after encryption, before sending, so a failed send still uses
        // up that sequence number.
        handler.sendNonce++;
        final var frame = FrameCodec.createFrame("DATA");
        frame.addProperty("sessionId",session.host);
        frame.addProperty("messageId",messageId);
        frame.addProperty("sequence",sequence);
        frame.addProperty("data",Base64.getEncoder().encodeToString(Arrays.copyOf(encrypted, written)));
        // "wss" sessions send DATA straight to the relay; "tt" sessions send it to the peer as
        // type-1 chunked text messages.
        final boolean sent =
                (session.nickname.equals("wss")
                        ? sendRelayFrame(frame)
                        : sendChunked(session.port, 1, frame));
        if (!sent) {
            throw new IllegalStateException("Ciphertext send failed");
        }
    }

    // Writes the next outgoing Noise handshake message while this side is the writer
    public final void continueHandshake( final Endpoint session) throws ShortBufferException {
        // Writing only continues while it is this side's turn and no cipher exists yet.
        if (session.handler.cipher != null
                || !session.handler.isWriter()) {
            return;
        }
        final var  frame = FrameCodec.createFrame("NOISE");
        frame.addProperty("sessionId",session.host);
        // The step shares retryCount with the NOISE reader, so sent and received messages number
        // one sequence.
        frame.addProperty("step",++session.retryCount);
        // The message holds the next handshake tokens and an empty payload (48 bytes, within the
        // 256-byte limit the reading side applies to the "data" field).
        final byte[] message = session.handler.writeMessage();

        session.handler.completeHandshake();
        frame.addProperty("data", Base64.getEncoder().encodeToString(message));
        if (!sendRelayFrame(frame)) {
            throw new IllegalStateException("Handshake send failed");
        }
    }

    /**
     * Handles a peer's BIND_REQUEST or BIND_RESPONSE frame, turning it into a lookup or queuing it
     * until registration.
     */
    public final void handleBindRequest( final int peer, final JsonObject payload)
    {
        this.callbacks.subscribeUser(peer);
        // Any op other than BIND_REQUEST is handled as a response, which must carry our
        // outstanding bind nonce.
        final boolean res = FrameCodec.getStringField(24, payload, "op").equals("BIND_REQUEST");
        final String nonce = FrameCodec.getUuidField(payload, "nonce");

        if (!res && !isBound(peer, nonce)) {
            return;
        }
        final PeerIdentity identity = new PeerIdentity(FrameCodec.getUuidField(payload, "registrationId"), FrameCodec.getUuidField(payload, "epoch"), FrameCodec.getStringField(44, payload, "identityPublicKey"));
        final var data=Base64.getDecoder().decode(identity.identityKey);
        // The public key must decode to exactly 32 bytes.
        if(data.length!=32){
            throw new IllegalArgumentException("Invalid key");
        }
        final PendingBind pending = new PendingBind(peer, nonce, identity, res);
        // Once registered, the claim goes straight to a relay lookup.
        if (!registrationId.isEmpty()) {
            queueLookup(pending);
            return;
        }

        // Before registration each peer keeps only its latest claim; an identical repeat is
        // ignored.
        final PendingBind existing = pendingBindQueue.get(peer);
        if (existing != null
                && existing.nonce.equals(nonce)&& existing.identity.matches(identity)) {
            return;
        }
        // A new peer is refused when 32 are queued; replacing an existing peer's entry is still
        // allowed.
        if (existing == null && pendingBindQueue.size() >= 32) {
            logPeerError("BIND_QUEUE_FULL", peer, null);
            return;
        }
        if (existing != null) {
            existing.timeout.cancel(false);
        }
        pendingBindQueue.put(peer, pending);
        // A RelayTask is queued 15 seconds ahead with this entry.
        pending.timeout = this.scheduler.schedule(
                new RelayTask(peer, 1, this, pending), 15L, TimeUnit.SECONDS);
    }

    @Override
    public final void close() {
        // A second close is ignored; the cleanup itself runs on the scheduler thread.
        if (closed) {
            return;
        }
        postTask(new CleanupTask(this,0));
    }

    /**
     * Carries our registration, epoch and Base64 public key, which the peer checks against the
     * relay before trusting them.
     */
    public final JsonObject buildBindFrame(final String op, final String nonce) {
        final var frame = FrameCodec.createFrame(op);
        frame.addProperty("nonce",nonce);
        frame.addProperty("registrationId", this.registrationId);
        frame.addProperty("epoch", this.epoch);
        final byte[] identity = this.identity.publicKey;

        frame.addProperty("identityPublicKey", Base64.getEncoder().encodeToString(identity));
        return frame;
    }

    /**
     * Clears every pending bind state for one peer: our bind timers, its queued claim and its
     * lookups in flight.
     */
    public final void clearPeer(final int peer) {
        cancelBinds(peer);
        final PendingBind pending = pendingBindQueue.remove(peer);
        if (pending != null) {
            pending.timeout.cancel(false);
        }
        pendingLookups.values().removeIf(new Predicate<PendingBind>() {
            @Override
            public boolean test(PendingBind t) {
                return t.peer == peer;
            }
        });
    }

    /**
     * Removes our outstanding bind to the peer and cancels each of its scheduled retry and timeout
     * tasks.
     */
    public final void cancelBinds( final int peer) {
        final BindTarget target = pendingBinds.remove(peer);
        if (target != null) {
            for (final var timeout : target.timeouts) {
                if (timeout != null) {
                    timeout.cancel(false);
                }
            }
        }
    }

    /**
     * Closes every channel and marks its route FAILED, and reports each unacknowledged encrypted
     * send as failed. It then cancels all bind, lookup and queue timers and empties the maps, and
     * ends each pending plain send as failed.
     */
    public final void resetSessions() {
        for (final Endpoint session : sessions.values()) {
            session.handler.close();
            setRouteState(session.port, session.nickname, EncryptionState.FAILED);
        }
        sessions.clear();
        for (final StreamBinding pending : outbox.values()) {
            callbacks.notifyChange(pending.stream, false);
        }
        outbox.clear();
        for (final BindTarget target : pendingBinds.values()) {
            for (final var timeout : target.timeouts) {
                if (timeout != null) {
                    timeout.cancel(false);
                }
            }
        }
        for (final var pending : pendingLookups.values()) {
            if (pending.timeout != null) {
                pending.timeout.cancel(false);
            }
        }
        for (final var pending : pendingBindQueue.values()) {
            pending.timeout.cancel(false);
        }
        peers.clear();
        pendingBinds.clear();
        pendingLookups.clear();
        pendingBindQueue.clear();
        store.fragments.clear();
        openingRoutes.clear();
        // Iterates a set copy because finishPending removes from pendingTasks; the set also holds
        // each multi-part state once.
        for (final var state : new HashSet<>(pendingTasks.values())) {
            finishPending(state,false);
        }
    }

    public final void openWebSocket() {
        // Opens nothing unless running with an identity, and never opens a second socket.
        if (!running || identity == null || !autoReconnect || webSocket != null) {
            return;
        }
        // The listener and connect timeout are tied to this new generation.
        final int gen = ++generation;

        final var clientConfig = this.clientConfig;
        final Request request = new Request.Builder().url(ClientPrefs.relayUrl(((ServerSession) callbacks.payload).teamTalkService, "wss://e2e.relay.example")).build();
        final RelaySocketListener listener = new RelaySocketListener(gen, this);
        final WebSocket sc = clientConfig.newWebSocket(request, listener);
        webSocket = sc;
        connectTimeout = this.scheduler.schedule(
                new RelaySessionTask(this, gen, 2), 15L, TimeUnit.SECONDS);
    }

    public final void deliverMessage(final ChunkedTextMessage message) {
        // Each delivered message carries the generation current at delivery; delivery runs on the
        // main handler.
        message.status =generation;
        final DispatchHolder callbacks = this.callbacks;
        ((ServerSession)callbacks.payload).teamTalkService.mainHandler.post(new EventTask(callbacks, 16, message));
    }

    public final void closeSession(final Endpoint session, final boolean notifyPeer) {
        final String sessionId = session.host;
        // Returns at once if the session was already removed, so a second close does nothing.
        if (sessions.remove(sessionId) == null) {
            return;
        }
        session.handler.close();
        setRouteState(session.port, session.nickname, EncryptionState.FAILED);
        // Iterates a copy because entries are removed while scanning; each send still waiting on
        // this session is reported as failed.
        for (final var entry : new ArrayList<>(outbox.entrySet())) {
            if (entry.getValue().entry == session) {
                outbox.remove(entry.getKey());
                final ResultCallback stream = entry.getValue().stream;
                callbacks.notifyChange(stream, false);
            }
        }
        // notifyPeer sends CLOSE to the relay; closes caused by the relay itself pass false.
        if (notifyPeer) {
            final var frame = FrameCodec.createFrame("CLOSE");
            frame.addProperty("sessionId",sessionId);
            sendRelayFrame(frame);
        }
    }

    /**
     * Starts securing a peer: records its state, reuses a session or known identity, or else sends
     * our bind and schedules retries.
     */
    public final void connectPeer(final int peer) {
        if (plaintextUsers.contains(peer) || !isRelayCapable(peer)) {
            return;
        }
        this.callbacks.subscribeUser(peer);

        // Before registration only the route state is recorded; REGISTERED calls this again for
        // subscribed peers.
        if (!running || registrationId.isEmpty()) {
            setRouteState(
                    peer,
                    currentRoute(),
                    running
                            ? EncryptionState.CONNECTING
                            : EncryptionState.FAILED);
            return;
        }

        final String route = currentRoute();
        final Endpoint existing = findSession(peer, route);
        // An existing session decides the state, SECURE once connected, and nothing new is sent.
        if (existing != null) {
            setRouteState(
                    peer,
                    route,
                    existing.connected
                            ? EncryptionState.SECURE
                            : EncryptionState.CONNECTING);
            return;
        }

        setRouteState(peer, route, EncryptionState.CONNECTING);
        final PeerIdentity identity = peers.get(peer);
        // A confirmed identity skips the bind and opens a route directly.
        if (identity != null) {
            openRoute(peer, identity, route);
            return;
        }

        // A bind already in progress is left to its timers.
        if (pendingBinds.containsKey(peer)) {
            return;
        }

        final var target = new BindTarget();
        pendingBinds.put(peer, target);
        final int expectedGeneration = generation;
        // A failed first send cancels the bind and marks the route FAILED without scheduling
        // retries.
        if (!sendChunked(peer,4,buildBindFrame("BIND_REQUEST", target.nonce))) {
            logPeerError("BIND_SEND_FAILED", peer, null);
            cancelBinds(peer);
            setRouteState(peer, route, EncryptionState.FAILED);
            return;
        }

        // BindRequestTasks run at 1, 3 and 7 seconds in timeout slots 0 to 2, and a
        // BindTimeoutTask at 15 seconds goes in slot 3. All carry the generation at send time.
        final int[] delays = {1, 3, 7};
        for (int  i= 0; i < delays.length; i++) {
            target.timeouts[i] =
                    scheduler.schedule(
                            new BindRequestTask(
                                    this,
                                    expectedGeneration,
                                    peer,
                                    target,
                                    route),
                            delays[i],
                            TimeUnit.SECONDS);
        }
        target.timeouts[delays.length] =
                scheduler.schedule(
                        new BindTimeoutTask(
                                this,
                                expectedGeneration,
                                peer,
                                target),
                        15L,
                        TimeUnit.SECONDS);
    }
}
