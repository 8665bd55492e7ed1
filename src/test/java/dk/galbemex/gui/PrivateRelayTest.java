package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.stub.RelayServer;
import dk.galbemex.TeamTalk5;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * Job 19: end-to-end encrypted private messages. Two clients of the app (a second service of the app's own classes)
 * meet at the relay stand-in; the ciphertext goes through the relay with the profile's relay setting on and through
 * the voice server with it off. A user of another client gets plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateRelayTest extends StandInHost {
    private RelayServer relay;
    private ServiceController<TeamTalkService> otherController;

    @Before
    public void startRelay() throws IOException {
        relay = new RelayServer();
        System.setProperty(ClientPrefs.RELAY_URL, relay.url());
    }

    @After
    public void stopRelay() throws IOException {
        if (otherController != null) {
            otherController.destroy();
        }
        System.clearProperty(ClientPrefs.RELAY_URL);
        relay.close();
    }

    /** The relay setting of the profile both clients use, where the connection preferences write it. */
    private static void relaySetting(boolean on) {
        ClientPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("clean_private_messaging", on).commit();
    }

    /** Connects both clients and opens each one's conversation with the other: [mine, theirs]. */
    private TextMessageActivity[] converse() {
        TestHost.connect(service, "guest", "guest");
        TeamTalkService other = (otherController = Robolectric.buildService(TeamTalkService.class).create()).get();
        TestHost.connect(other, "admin", "admin");
        int me = service.myUserId;
        int them = other.myUserId;
        waitFor("both users known", () -> service.users.containsKey(them) && other.users.containsKey(me));
        Application app = RuntimeEnvironment.getApplication();
        TextMessageActivity mine = Robolectric.buildActivity(TextMessageActivity.class,
                new Intent(app, TextMessageActivity.class).putExtra("userid", them)).setup().get();
        waitFor("bound", () -> mine.getService() == service);
        // The other client's screen binds the other service.
        ComponentName name = new ComponentName(app, TeamTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                other.onBind(new Intent()));
        TextMessageActivity theirs = Robolectric.buildActivity(TextMessageActivity.class,
                new Intent(app, TextMessageActivity.class).putExtra("userid", me)).setup().get();
        waitFor("bound", () -> theirs.getService() == other);
        return new TextMessageActivity[] {mine, theirs};
    }

    private static String route(TextMessageActivity chat, int transport) {
        return chat.getString(R.string.e2e_message_route, chat.getString(R.string.e2e_message_secure), chat.getString(transport));
    }

    private static String subtitle(TextMessageActivity chat) {
        return String.valueOf(chat.getSupportActionBar().getSubtitle());
    }

    private static void send(TextMessageActivity chat, String text) {
        chat.binding.userImEdittext.setText(text);
        chat.binding.userImSendbtn.performClick();
    }

    private static String badge(TextMessageActivity chat, int position) {
        ListView list = chat.binding.userImListview;
        View row = chat.adapter.getView(position, null, list);
        return ((TextView) row.findViewById(R.id.message_security)).getText().toString();
    }

    @Test
    public void encryptedMessagesAndTypingThroughTheRelay() {
        relaySetting(true);
        TextMessageActivity[] chats = converse();
        TextMessageActivity mine = chats[0], theirs = chats[1];
        String secure = route(mine, R.string.e2e_transport_relay);
        waitFor("secure routes", () -> secure.equals(subtitle(mine)) && secure.equals(subtitle(theirs)));

        // They type and send: the notice and the message reach my conversation, shown as encrypted.
        theirs.binding.userImEdittext.setText("Secret hello");
        waitFor("the typing notice", () -> mine.binding.typingIndicator.getVisibility() == View.VISIBLE);
        theirs.binding.userImSendbtn.performClick();
        waitFor("the message", () -> mine.adapter.getCount() == 1);
        assertEquals(View.GONE, mine.binding.typingIndicator.getVisibility());
        assertEquals(secure, badge(mine, 0));
        // My client acknowledged it: their conversation shows the sent message, encrypted too.
        waitFor("the delivered message", () -> theirs.adapter.getCount() == 1);
        assertEquals(secure, badge(theirs, 0));

        // The relay carried the typing notices (start and stop), the message and its acknowledgement, as ciphertext only.
        waitFor("the typing stop", () -> relay.carried.stream().filter(frame -> frame.contains("\"op\":\"DATA\"")).count() >= 4);
        assertFalse(relay.carried.stream().anyMatch(frame -> frame.contains("Secret") || frame.contains("typing")));

        // I turn encryption off for them: my message goes plain; turned on again, the route is secure again.
        String plain = mine.getString(R.string.e2e_message_plaintext);
        shadowOf(mine).clickMenuItem(R.id.action_encrypt);
        waitFor("marked plaintext", () -> plain.equals(subtitle(mine)));
        send(mine, "In the clear");
        waitFor("the plain message", () -> theirs.adapter.getCount() == 2);
        assertEquals(plain, badge(theirs, 1));
        shadowOf(mine).clickMenuItem(R.id.action_encrypt);
        waitFor("secure again", () -> secure.equals(subtitle(mine)));

        // Their client stops its relay client on disconnect: my conversation is no longer secure.
        theirs.getService().disconnectNow();
        waitFor("the route closed", () -> plain.equals(subtitle(mine)));
    }

    @Test
    public void aUserOfAnotherClientGetsPlainText() {
        TeamTalk5 bob = peer("Bob", "guest", "guest");
        TestHost.connect(service, "guest", "guest");
        waitFor("registered at the relay", () -> !relay.carried.isEmpty());
        TextMessageActivity chat = Robolectric.buildActivity(TextMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextMessageActivity.class)
                        .putExtra("userid", bob.getMyUserID())).setup().get();
        waitFor("bound", () -> chat.getService() == service);
        send(chat, "Hi Bob");
        assertEquals("Hi Bob", receive(bob, 1).szMessage);
        // The message joins the conversation once the server has taken it.
        waitFor("the sent message", () -> chat.adapter.getCount() == 1);
        assertEquals(chat.getString(R.string.e2e_message_plaintext), badge(chat, 0));
    }

    @Test
    public void theSettingChoosesTheRouteAndAChangeMovesThePeers() {
        relaySetting(false);
        TextMessageActivity[] chats = converse();
        TextMessageActivity mine = chats[0], theirs = chats[1];
        String viaServer = route(mine, R.string.e2e_transport_teamtalk);
        waitFor("secure routes", () -> viaServer.equals(subtitle(mine)) && viaServer.equals(subtitle(theirs)));
        send(theirs, "Hello");
        waitFor("the message", () -> mine.adapter.getCount() == 1);
        assertEquals(viaServer, badge(mine, 0));
        // The relay only met the peers and carried their handshake: the ciphertext went through the voice server.
        assertFalse(relay.carried.stream().anyMatch(frame -> frame.contains("\"op\":\"DATA\"")));

        // Turned on while connected, the setting moves the peers to the relay.
        relaySetting(true);
        String viaRelay = route(mine, R.string.e2e_transport_relay);
        waitFor("relay routes", () -> viaRelay.equals(subtitle(mine)) && viaRelay.equals(subtitle(theirs)));
        send(theirs, "Hello again");
        waitFor("the second message", () -> mine.adapter.getCount() == 2);
        assertEquals(viaRelay, badge(mine, 1));
        assertTrue(relay.carried.stream().anyMatch(frame -> frame.contains("\"op\":\"DATA\"")));
    }
}
