package dk.galbemex.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.waitFor;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dk.galbemex.Channel;
import dk.galbemex.ClientEvent;
import dk.galbemex.StandInServer;
import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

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
        TestHost.startServer();
        controller = TestHost.bindService();
        service = controller.get();
    }

    @After
    public void tearDownHost() {
        controller.destroy();
        StandInServer.reset();
    }

    /** Connects the service as this user, waits for the join and opens the main screen. */
    protected MainActivity start(String username, String password) {
        TestHost.connect(service, username, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the service bound", () -> activity.getService() != null && service.mainActivity == activity);
        return activity;
    }

    /** The screen's fragment (a sheet) with this tag, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static int row(MainActivity activity, String label) {
        for (int i = 0; i < activity.channelList.getCount(); i++) {
            Object item = activity.channelList.getItem(i);
            String name = item instanceof Channel ? ((Channel) item).szName : ((User) item).szNickname;
            if (label.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the screen reader's action of the channel tree's row that shows this channel or user. */
    protected static void act(MainActivity activity, String label, int action) {
        activity.channelList.notifyDataSetChanged();
        View view = activity.channelList.getView(row(activity, label), null, activity.findViewById(R.id.listChannels));
        assertTrue(view.performAccessibilityAction(action, null));
    }

    protected static TextMessage message(int type, int to, String text) {
        TextMessage message = new TextMessage();
        message.nMsgType = type;
        message.nToUserID = to;
        message.szMessage = text;
        return message;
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
