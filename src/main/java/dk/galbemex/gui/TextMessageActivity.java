package dk.galbemex.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.MessageAdapter;
import dk.galbemex.events.ClientEventListener;
import dk.galbemex.gui.databinding.ActivityTextMessageBinding;

import java.util.Vector;

import app.listeners.AccessibilityDelegate;
import app.listeners.EditorActionHandler;
import app.listeners.EnterKeyListener;
import app.listeners.ServerListUtils;
import app.listeners.StopTypingRunnable;
import app.listeners.TextInputWatcher;
import app.listeners.TextMessageTask;
import app.listeners.ViewTranslator;
import app.messaging.EncryptionState;
import app.messaging.RelayClient;
import app.messaging.RelaySessionTask;
import app.messaging.ServerSession;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.messaging.TypingNotifyTask;
import app.tasks2.ClickRouter;
import app.ui.BaseActivity;
import testing.mrido1.gui.R;

/**
 * The private conversation with one user (extra "userid"): the messages of the service's thread
 * for that user, the text field and send button, and the typing notices both ways.
 */
public class TextMessageActivity extends BaseActivity implements ServiceCallback,
        ClientEventListener.OnCmdUserTextMessageListener {

    public ActivityTextMessageBinding binding;
    public ServiceBinding serviceBinding;
    public MessageAdapter adapter;
    public String profileId;
    public int userId;
    /** The typing notice sent to the user: whether it says typing, and when it was last sent. */
    public boolean typing;
    public long lastTypingSentTime;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final StopTypingRunnable stopTypingRunnable = new StopTypingRunnable(this);
    /** Told by the session's relay client (ServerSession.listeners) when a route state changes. */
    public final Runnable routeStateListener = this::showRouteState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTextMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        userId = getIntent().getIntExtra("userid", 0);
        adapter = new MessageAdapter(this, new AccessibilityDelegate(this));
        binding.userImListview.setAdapter(adapter);
        binding.typingIndicator.setVisibility(View.GONE);
        TextMessageTask send = new TextMessageTask(this);
        binding.userImSendbtn.setOnClickListener(new ClickRouter(12, send));
        binding.userImEdittext.setOnEditorActionListener(new EditorActionHandler(1, send));
        binding.userImEdittext.setOnKeyListener(new EnterKeyListener(send));
        binding.userImEdittext.addTextChangedListener(new TextInputWatcher(3, this));
        serviceBinding = new ServiceBinding(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAppService(serviceBinding, profileId);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(stopTypingRunnable);
        stopTypingRunnable.run();
        TeamTalkService service = getService();
        if (service != null && service.eventHandler != null) {
            service.eventHandler.unregisterListener(this);
        }
        ServerSession session = session();
        if (session != null) {
            session.listeners.remove(routeStateListener);
        }
        unbindAppService(serviceBinding);
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        if (service.eventHandler != null) {
            service.eventHandler.registerOnCmdUserTextMessage(this, true);
        }
        // The user's typing notices are custom messages, which arrive only once subscribed.
        ServerSession session = service.getSession(service.activeSessionKey);
        if (session != null) {
            session.taskQueue.callbacks.subscribeUser(userId);
            // The relay client connects to the user; its route state shows under the title.
            RelayClient relay = session.taskQueue;
            relay.postTask(new RelaySessionTask(relay, userId, 5));
            session.listeners.addIfAbsent(routeStateListener);
        }
        User user = service.users.get(userId);
        String nickname = user != null ? ServerListUtils.getDisplayName(this, ClientPrefs.openProfilePrefs(this, profileId), user)
                : service.privateMessageNicknames.get(userId);
        setTitle(nickname != null && !nickname.isEmpty() ? nickname : "User " + userId);
        refresh();
        showRouteState();
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
    }

    public TeamTalkService getService() {
        return serviceBinding != null ? serviceBinding.getService() : null;
    }

    /** The bound service's session of the active server, or null. */
    public ServerSession session() {
        TeamTalkService service = getService();
        return service != null ? service.getSession(service.activeSessionKey) : null;
    }

    /** Shows the messages of the user's thread. */
    public void refresh() {
        TeamTalkService service = getService();
        if (service == null) {
            return;
        }
        adapter.myUserId = service.ttclient.getMyUserID();
        Vector<?> thread = service.privateMessages.computeIfAbsent(userId, id -> new Vector<>());
        if (adapter.items != thread) {
            adapter.setMessages(thread);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows under the title whether messages to the user go end-to-end encrypted, and by which route. */
    public void showRouteState() {
        ServerSession session = session();
        if (session == null || getSupportActionBar() == null) {
            return;
        }
        RelayClient relay = session.taskQueue;
        invalidateOptionsMenu();
        getSupportActionBar().setSubtitle(relay.getRouteState(userId) != EncryptionState.SECURE
                ? ViewTranslator.getTranslatedText(this, R.string.e2e_message_plaintext)
                : ViewTranslator.markTranslatable(getString(R.string.e2e_message_route, getString(R.string.e2e_message_secure),
                        getString("wss".equals(relay.currentRoute()) ? R.string.e2e_transport_relay : R.string.e2e_transport_teamtalk))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_message, menu);
        return true;
    }

    /** "Encrypt messages" shows while the relay client runs, checked unless the user is marked plaintext. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ServerSession session = session();
        MenuItem encrypt = menu.findItem(R.id.action_encrypt);
        encrypt.setVisible(session != null && session.taskQueue.running);
        encrypt.setChecked(session != null && !session.taskQueue.plaintextUsers.contains(userId));
        return true;
    }

    /** Marks the user plaintext (messages go plain), or undoes that and connects again. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ServerSession session = session();
        if (item.getItemId() != R.id.action_encrypt || session == null) {
            return super.onOptionsItemSelected(item);
        }
        RelayClient relay = session.taskQueue;
        relay.postTask(new RelaySessionTask(relay, userId, relay.plaintextUsers.contains(userId) ? 3 : 0));
        return true;
    }

    /** Tells the user that typing started or stopped (a custom message through the session's queue). */
    public void sendTypingStatus(boolean typing) {
        ServerSession session = session();
        if (session != null) {
            RelayClient relay = session.taskQueue;
            relay.postTask(new TypingNotifyTask(relay, userId, typing, 0));
        }
    }

    /** A message of this conversation's user: a typing notice ("typing" CRLF 1 or 0) or a private message. */
    @Override
    public void onCmdUserTextMessage(TextMessage textmessage) {
        // This user's own messages to the user come back once delivered (by the relay client).
        if ((textmessage.nFromUserID == adapter.myUserId ? textmessage.nToUserID : textmessage.nFromUserID) != userId) {
            return;
        }
        if (textmessage.nMsgType == 4 && textmessage.szMessage.startsWith("typing\r\n")) {
            boolean started = textmessage.szMessage.endsWith("1");
            binding.typingIndicator.setText(started ? getString(R.string.text_user_typing, getTitle()) : "");
            binding.typingIndicator.setVisibility(started ? View.VISIBLE : View.GONE);
        } else if (textmessage.nMsgType == 1) {
            binding.typingIndicator.setVisibility(View.GONE);
            refresh();
        }
    }
}
