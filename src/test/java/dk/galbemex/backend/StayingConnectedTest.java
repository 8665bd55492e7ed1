/*
 * Runs the service under Robolectric and checks three things that keep a session usable: the
 * automatic away status, driven by idle time, screen state and motion; audio focus being
 * requested, lost, regained and abandoned; and audio routed through a Bluetooth headset over SCO,
 * with the speaker button following the route. setUpHost prepares the shadowed device before the
 * inherited setup creates the service. Each test then connects through TestHost and waits on
 * conditions instead of fixed delays.
 */
package dk.galbemex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;

import dk.galbemex.TeamTalk5;
import dk.galbemex.User;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;

import testing.mrido1.gui.TestHost;

/** Auto-away, audio focus and headsets, as the service runs them. */
@RunWith(RobolectricTestRunner.class)
public class StayingConnectedTest extends StandInHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A shadow accelerometer; the first test later pushes an event through it to simulate the
     * device moving.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);

    /** The device's parts (a motion sensor, a connected Bluetooth headset) are there before the service is created. */
    @Before
    @Override
    public void setUpHost() {
        shadowOf(sensors).addSensor(accelerometer);
        // Three seconds of idleness should set away; the first test checks that at least 3000 ms
        // passed before that happened.
        ClientPrefs.openProfilePrefs(app, "default").edit().putString("auto_away_seconds", "3").apply();
        shadowOf(app).grantPermissions(AppPermission.BLUETOOTH.permissionName);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Called last, so the service is created with the sensor, preference, permission, SCO
        // availability and headset already in place.
        super.setUpHost();
    }

    @Test
    public void idleWithTheScreenOffSetsAwayAndMotionSetsAvailable() {
        TestHost.connect(service, "guest", "guest");
        TeamTalk5 peer = TestHost.peer("Peer", "guest", "guest");
        int me = service.ttclient.getMyUserID();

        ElapsedClock.lastInteractionAt = SystemClock.elapsedRealtime();
        // Both the non-interactive power state and the screen-off broadcast are given, so the
        // service sees the screen as off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.waitFor("away as the peer sees it", () -> statusSeenBy(peer, me) == 1);
        // Away must not have come before the configured 3 s of idleness had passed.
        assertTrue(SystemClock.elapsedRealtime() - ElapsedClock.lastInteractionAt >= 3000);

        // An acceleration of 12 on the z axis is expected to count as movement and bring the
        // status back to available (0).
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 12f}).build());
        TestHost.waitFor("available again", () -> statusSeenBy(peer, me) == 0);
    }

    private static int statusSeenBy(TeamTalk5 peer, int userId) {
        User user = new User();
        // The low byte of the status mode as the peer sees it, or -1 if the peer does not know the
        // user; in these tests 0 means available and 1 away.
        return peer.getUser(userId, user) ? user.nStatusMode & 0xFF : -1;
    }

    @Test
    public void channelAudioHoldsTheFocusAndALossIsHandled() {
        TestHost.connect(service, "guest", "guest");
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
        // The last focus request must carry the service's own handler, which the test then calls
        // directly to simulate the system.
        assertSame(service.audioFocusHandler, request.listener);

        // A full loss is recorded and marks that playback should resume on gain; regaining focus
        // clears that mark.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(AudioManager.AUDIOFOCUS_LOSS, service.audioFocus);
        assertTrue(service.resumeOnFocusGain);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, service.audioFocus);
        assertFalse(service.resumeOnFocusGain);

        service.disconnectNow();
        // Disconnecting abandons focus with the same listener that requested it.
        assertSame(service.audioFocusHandler, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aConnectedBluetoothHeadsetRoutesTheAudioThroughScoAndTheSpeakerButtonFollows() {
        // SCO is already active before any connect, because setUpHost put a connected headset in
        // place before the service was created.
        assertTrue(service.bluetoothSco.scoActive);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Speakerphone is switched on first so the test can see the SCO connection turn it off and
        // the speaker button follow.
        audio.setSpeakerphoneOn(true);
        MainActivity activity = start("guest", "guest");
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        TestHost.waitFor("the route through the headset", () -> service.scoStarted);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(activity.binding.speakerBtn.isActivated());

        // Disconnected and connected again with the headset still there: SCO stops, then starts again.
        service.disconnectNow();
        // A disconnect stops SCO, and the next connect starts it again while the headset is still
        // present.
        assertFalse(service.bluetoothSco.scoActive);
        TestHost.connect(service, "guest", "guest");
        assertTrue(service.bluetoothSco.scoActive);

        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        // Losing the headset stops SCO, returns the audio mode to normal and switches the speaker
        // back on, with the button activated to match.
        TestHost.waitFor("SCO stopped", () -> !service.bluetoothSco.scoActive);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(service.scoStarted);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(activity.binding.speakerBtn.isActivated());

        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        TestHost.waitFor("SCO started again", () -> service.bluetoothSco.scoActive);
    }
}
