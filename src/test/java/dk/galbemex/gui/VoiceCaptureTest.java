package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.AudioBlock;
import dk.galbemex.TeamTalk5;
import dk.galbemex.data.ClientPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.listeners.ServerListUtils;
import app.messaging.EffectsProcessor;
import app.messaging.IntBox;
import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * The app's own microphone capture, the volume sliders and disabled voice activation, from the main
 * screen. The host plays the microphone: every 40 ms read gives the same tone.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCaptureTest extends StandInHost {
    /** 40 ms of a 16-bit tone at 48 kHz, the size of one capture block. */
    private static final byte[] TONE = new byte[1920 * 2];
    private final List<AudioRecord> records = new CopyOnWriteArrayList<>();

    static {
        for (int i = 0; i < TONE.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI / 96));
            TONE[2 * i] = (byte) s;
            TONE[2 * i + 1] = (byte) (s >> 8);
        }
    }

    @Before
    public void setUp() {
        EffectsProcessor.state = new IntBox(1);
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    System.arraycopy(TONE, 0, audioData, offsetInBytes, Math.min(sizeInBytes, TONE.length));
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return Math.min(sizeInBytes, TONE.length);
                }
            };
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        EffectsProcessor.state = new IntBox(1);
    }

    /** Waits until the peer hears this user's voice as the given test says. */
    private void hear(TeamTalk5 peer, String what, java.util.function.Predicate<byte[]> test) {
        int me = service.ttclient.getMyUserID();
        waitFor(what, () -> {
            AudioBlock block = peer.acquireUserAudioBlock(1, me);
            return block != null && block.lpRawAudio != null && test.test(block.lpRawAudio);
        });
    }

    // Job 25 and the capture: the chosen effect changes the voice that the others hear

    @Test
    public void effectChangesTheTransmittedVoiceAndSurvivesARestart() {
        MainActivity activity = start("guest", "guest");
        TeamTalk5 peer = peer("Ear", "admin", "admin");
        activity.binding.transmitVoice.performClick();
        hear(peer, "the recorded tone as it is", voice -> Arrays.equals(TONE, voice));

        assertTrue(activity.performMenuAction(R.id.action_voice_effects));
        RecyclerView effects = TestHost.findRecycler(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView());
        effects.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 480, 4000);
        effects.findViewHolderForAdapterPosition(3).itemView.performClick();
        hear(peer, "the tone with the effect", voice -> voice.length == TONE.length && !Arrays.equals(TONE, voice));

        activity.binding.transmitVoice.performClick();
        waitFor("the capture stopped", () -> service.audioCapture.session == null);
        controller.destroy();
        EffectsProcessor.state = new IntBox(1);
        controller = TestHost.bindService();
        assertEquals(4, EffectsProcessor.state.value);
    }


    // Job 37: the capture records from the chosen input device with the chosen capture mode

    @Test
    public void captureUsesTheChosenInputDeviceAndMode() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // The builder leaves the port's role unset; a microphone is a source (AudioPort.ROLE_SOURCE).
        ReflectionHelpers.setField(ReflectionHelpers.getField(headset, "mPort"), "mRole", 1);
        shadowOf(audioManager).setInputDevices(Arrays.asList(headset));
        ClientPrefs.getGlobalPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("input_device", String.valueOf(headset.getId()))
                .putInt("capture_mode", MediaRecorder.AudioSource.MIC).commit();

        MainActivity activity = start("guest", "guest");
        activity.binding.transmitVoice.performClick();
        waitFor("the microphone opened", () -> !records.isEmpty());
        AudioRecord record = records.get(0);
        assertSame(headset, record.getPreferredDevice());
        assertEquals(MediaRecorder.AudioSource.MIC, record.getAudioSource());
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
    }

    // Job 23: the master volume and microphone gain sliders

    @Test
    public void slidersSetOutputVolumeAndInputGain() {
        MainActivity activity = start("guest", "guest");
        activity.binding.masterVolSeekBar.setProgress(75);
        assertEquals(ServerListUtils.toVolume(75), service.ttclient.getSoundOutputVolume());
        assertEquals("75%", activity.binding.vollevelText.getText().toString());
        activity.binding.micGainSeekBar.setProgress(30);
        assertEquals(ServerListUtils.toVolume(30), service.ttclient.getSoundInputGainLevel());
        assertEquals("30%", activity.binding.miclevelText.getText().toString());
    }

    // Job 35: "Disable voice activation" turns it off and keeps it off

    @Test
    public void disabledVoiceActivationStaysOff() {
        MainActivity activity = start("guest", "guest");
        activity.binding.voxSwitch.performClick();
        assertTrue(service.isVoiceActivated());

        Intent intent = new Intent(activity, PreferencesActivity.class);
        ClientPrefs.putProfileId(intent, service.profileId);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "dk.galbemex.gui.PreferencesActivity$GeneralPreferenceFragment");
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PreferencesActivity.BasePreferenceFragment general =
                (PreferencesActivity.BasePreferenceFragment) preferences.getFragmentManager().getFragments().get(0);
        ListView list = general.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == general.findPreference("voice_activation_disabled_checkbox")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        waitFor("voice activation off", () -> !service.isVoiceActivated());

        activity.binding.voxSwitch.performClick();
        assertFalse(service.isVoiceActivated());
        waitFor("the switch shows it off", () -> !activity.binding.voxSwitch.isActivated());
    }
}
