package testing.mrido1.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.PopupMenu;

import dk.galbemex.StandInServer;
import dk.galbemex.TeamTalk5;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The host's part in tests: the stand-in server's address, the bound service, the microphone, waiting on the main
 *  looper; and the helpers that tests share to drive dialogs and views. */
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
        microphone(null);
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

    /** The microphone: each read takes 40 ms, as a device's does (Robolectric's own source returns at once), and
     *  gives this block, or silence when null. The list fills with the records that the app opens. */
    public static List<AudioRecord> microphone(byte[] block) {
        List<AudioRecord> records = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    int size = block == null ? sizeInBytes : Math.min(sizeInBytes, block.length);
                    if (block != null) {
                        System.arraycopy(block, 0, audioData, offsetInBytes, size);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return size;
                }
            };
        });
        return records;
    }

    /** Runs what the main looper has due, such as a dialog button's listener. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, as the type the caller takes (an AppCompat or a platform AlertDialog). */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T latestDialog() {
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Presses an AlertDialog's button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL); the dialog hands
     *  the click to its listener through the main looper. */
    public static void press(Dialog dialog, int button) {
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        dialog.findViewById(ids[-1 - button]).performClick();
        idle();
    }

    /** The system's picker answers the screen's last request with this document; the request. */
    public static Intent answer(Activity activity, Uri uri) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return request.intent;
    }

    /** Chooses this item of the popup menu shown last. */
    public static void chooseItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** The text on the clipboard. */
    public static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Runs the screen reader's action of this name on the view. */
    public static void performAction(View view, String label) {
        for (AccessibilityNodeInfo.AccessibilityAction action : view.createAccessibilityNodeInfo().getActionList()) {
            if (label.equals(String.valueOf(action.getLabel()))) {
                assertTrue(view.performAccessibilityAction(action.getId(), null));
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    /** Lays a view out at 480 by 4000, so that a list binds all its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The first view of this type in a view tree (a dialog's field or list), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
