package testing.mrido1.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.StandInServer;
import dk.galbemex.TeamTalk5;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/** The host's part in tests: the stand-in server's address, the bound service, waiting on the main looper. */
public final class TestHost {
    public static final String ADDRESS = "127.0.0.1:10333:10333";

    private TestHost() {
    }

    /** Names this machine's stand-in server and starts it fresh. */
    public static void startServer() {
        System.setProperty(StandInServer.SETTING, ADDRESS);
        StandInServer.reset();
    }

    /** Creates the app's service and hands its binder to whoever binds it, as the system would. */
    public static ServiceController<TeamTalkService> bindService() {
        Application app = RuntimeEnvironment.getApplication();
        crypto.AndroidKeyStoreProvider.install();
        // The microphone gives silence one 40 ms block per read, as a device does (Robolectric's own source returns at once).
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        ServiceController<TeamTalkService> controller = Robolectric.buildService(TeamTalkService.class).create();
        ComponentName name = new ComponentName(app, TeamTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                controller.get().onBind(new Intent()));
        return controller;
    }

    /** Runs the main looper (where the SDK's events arrive) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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

    /** A server entry for the stand-in server with this account. */
    public static ServerEntry entry(String username, String password) {
        String[] address = ADDRESS.split(":");
        ServerEntry entry = new ServerEntry();
        entry.servername = "Stand-in";
        entry.ipaddr = address[0];
        entry.tcpport = Integer.parseInt(address[1]);
        entry.udpport = Integer.parseInt(address[2]);
        entry.username = username;
        entry.password = password;
        entry.nickname = "Me";
        return entry;
    }

    /** Connects the service to the stand-in server and waits until it has joined a channel. */
    public static void connect(TeamTalkService service, String username, String password) {
        service.connect(entry(username, password));
        waitFor("login and join", () -> service.channelJoined);
    }

    /** Another user on the stand-in server, logged in and in the root channel. */
    public static TeamTalk5 peer(String nickname, String username, String password) {
        String[] address = ADDRESS.split(":");
        TeamTalk5 client = new TeamTalk5();
        client.connect(address[0], Integer.parseInt(address[1]), Integer.parseInt(address[2]), false);
        client.doLoginEx(nickname, username, password, "test");
        client.doJoinChannelByID(client.getRootChannelID(), "");
        return client;
    }

    /** The first RecyclerView in a view tree (a dialog's list), or null. */
    public static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
