package dk.galbemex.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import dk.galbemex.ClientEvent;
import dk.galbemex.StandInServer;
import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TextMessage;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for tests that run on a connection to the stand-in server: binds the service as
 * the system would, connects it, waits for the login and the join, then starts MainActivity.
 * Other users are further stand-in clients, driven directly.
 */
public abstract class StandInHost {
    protected ServiceController<TeamTalkService> controller;
    protected TeamTalkService service;

    @Before
    public void setUpHost() {
        if (System.getProperty(StandInServer.SETTING) == null) {
            System.setProperty(StandInServer.SETTING, "127.0.0.1:10333");
        }
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(TeamTalkService.class).create();
        service = controller.get();
        ComponentName name = new ComponentName(app, TeamTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                service.onBind(new Intent()));
    }

    @After
    public void tearDownHost() {
        controller.destroy();
        StandInServer.reset();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String[] address() {
        return System.getProperty(StandInServer.SETTING).split(":");
    }

    /** Connects the service as this user, waits for the join and opens the main screen. */
    protected MainActivity start(String username, String password) {
        String[] address = address();
        ServerEntry entry = new ServerEntry();
        entry.servername = "Stand-in";
        entry.ipaddr = address[0];
        entry.tcpport = Integer.parseInt(address[1]);
        entry.udpport = address.length > 2 ? Integer.parseInt(address[2]) : entry.tcpport;
        entry.username = username;
        entry.password = password;
        entry.nickname = "Me";
        service.connect(entry);
        waitFor("login and join", () -> service.channelJoined);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the service bound", () -> activity.getService() != null && service.mainActivity == activity);
        return activity;
    }

    /** Another user on the stand-in server, logged in and in the root channel. */
    protected static TeamTalk5 peer(String nickname, String username, String password) {
        String[] address = address();
        TeamTalk5 client = new TeamTalk5();
        client.connect(address[0], Integer.parseInt(address[1]),
                address.length > 2 ? Integer.parseInt(address[2]) : Integer.parseInt(address[1]), false);
        client.doLoginEx(nickname, username, password, "test");
        client.doJoinChannelByID(client.getRootChannelID(), "");
        return client;
    }

    /** The next text message of this type that the peer receives. */
    protected static TextMessage receive(TeamTalk5 peer, int type) {
        TTMessage msg = new TTMessage();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (peer.getMessage(msg, 50) && msg.nClientEvent == ClientEvent.CMD_USER_TEXTMSG
                    && msg.textmessage.nMsgType == type) {
                return msg.textmessage;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no message of type " + type);
    }
}
