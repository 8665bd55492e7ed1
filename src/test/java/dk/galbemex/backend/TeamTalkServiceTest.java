/*
 * Checks the service's connection recovery and its call handling against StandInServer under
 * Robolectric: a connect that fails and then succeeds on the scheduled retry, a dropped connection
 * that reconnects and rejoins, and a phone call that stops transmission and mutes output,
 * including across a reconnect and a profile switch. Main-looper time is advanced with idleFor, so
 * scheduled reconnects run without real waiting.
 */
package dk.galbemex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import dk.galbemex.ClientFlag;
import dk.galbemex.StandInServer;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.StandInHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import testing.mrido1.gui.TestHost;

@RunWith(RobolectricTestRunner.class)
public class TeamTalkServiceTest extends StandInHost {
    @Test
    public void connectToAnotherAddressFailsAndRetriesUntilTheServerAnswers() {
        ServerEntry entry = TestHost.entry("guest", "guest");
        // Nothing answers on port 10999 at first, so the first attempt fails.
        entry.tcpport = 10999;
        service.connect(entry);
        // One second of looper time lets the failure be handled; the service must then be neither
        // ready nor joined.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(service.isReady());
        assertFalse(service.channelJoined);

        // The stand-in now answers at that port: the scheduled reconnect gets through.
        System.setProperty(StandInServer.SETTING, "127.0.0.1:10999:10333");
        // Advancing by exactly RECONNECT_DELAY_MSEC runs the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeamTalkService.RECONNECT_DELAY_MSEC));
        TestHost.waitFor("the reconnect", () -> service.channelJoined);
    }

    @Test
    public void lostConnectionReconnectsAndRejoins() {
        TestHost.connect(service, "guest", "guest");
        // Resetting the server drops the connection from the server's side.
        StandInServer.reset();
        TestHost.waitFor("the lost connection", () -> !service.channelJoined);
        // The drop does not replace the client: the primary session still holds the service's
        // ttclient.
        assertSame(service.primarySession.client, service.ttclient);
        // The session's ReconnectTask opens the connection again.
        assertTrue(service.mainHandler.hasCallbacks(service.primarySession.connectRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeamTalkService.RECONNECT_DELAY_MSEC));
        TestHost.waitFor("the rejoin", () -> service.channelJoined);
        assertTrue(service.isReady());
    }

    @Test
    public void aCallStopsTransmissionAndMutesTheOutputUntilItEnds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermission.READ_PHONE_STATE.permissionName);
        TestHost.connect(service, "guest", "guest");
        service.enableVoiceTransmission(true);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing, then off-hook: transmission must stop and SNDOUTPUT_MUTE be set while the call
        // lasts.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isTransmitting());
        assertTrue((service.ttclient.getFlags() & ClientFlag.SNDOUTPUT_MUTE) != 0);
        // A connection lost during the call comes back muted.
        StandInServer.reset();
        TestHost.waitFor("the lost connection", () -> !service.channelJoined);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeamTalkService.RECONNECT_DELAY_MSEC));
        TestHost.waitFor("the rejoin", () -> service.channelJoined);
        assertTrue((service.ttclient.getFlags() & ClientFlag.SNDOUTPUT_MUTE) != 0);
        // Returning to idle restores transmission and clears the mute bit.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isTransmitting());
        assertEquals(0, service.ttclient.getFlags() & ClientFlag.SNDOUTPUT_MUTE);

        // Another profile connected during a call, and the first one again after it: each client follows the call.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Each switchProfile followed by connect brings up that profile's client; it must come up
        // muted while off-hook, and unmuted once the call has ended.
        service.switchProfile("work");
        TestHost.connect(service, "guest", "guest");
        assertTrue((service.ttclient.getFlags() & ClientFlag.SNDOUTPUT_MUTE) != 0);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        service.switchProfile("default");
        TestHost.connect(service, "guest", "guest");
        assertEquals(0, service.ttclient.getFlags() & ClientFlag.SNDOUTPUT_MUTE);
    }
}
