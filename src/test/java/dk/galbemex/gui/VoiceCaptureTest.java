package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.waitFor;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import dk.galbemex.data.ClientPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import testing.mrido1.gui.TestHost;

/**
 * The app's own microphone capture and disabled voice activation, from the main screen. The host
 * plays the microphone (TestHost.microphone).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCaptureTest extends StandInHost {
    // Job 37: the capture records from the chosen input device with the chosen capture mode

    @Test
    public void captureUsesTheChosenInputDeviceAndMode() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // The builder leaves the port's role unset; a microphone is a source (AudioPort.ROLE_SOURCE).
        ReflectionHelpers.setField(ReflectionHelpers.getField(headset, "mPort"), "mRole", 1);
        // The headset becomes the only input device the audio manager reports; its id is what the
        // preference stores, as a string.
        shadowOf(audioManager).setInputDevices(Arrays.asList(headset));
        ClientPrefs.getGlobalPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("input_device", String.valueOf(headset.getId()))
                .putInt("capture_mode", MediaRecorder.AudioSource.MIC).commit();

        // The returned list starts empty and gains the AudioRecord the app opens, which the wait
        // below polls for.
        List<AudioRecord> records = TestHost.microphone(null);
        MainActivity activity = start("guest", "guest");
        activity.binding.transmitVoice.performClick();
        waitFor("the microphone opened", () -> !records.isEmpty());
        AudioRecord record = records.get(0);
        // Same object: the capture asked for the headset itself as its preferred device.
        assertSame(headset, record.getPreferredDevice());
        assertEquals(MediaRecorder.AudioSource.MIC, record.getAudioSource());
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
    }

    // Job 35: "Disable voice activation" turns it off and keeps it off

    @Test
    public void disabledVoiceActivationStaysOff() {
        MainActivity activity = start("guest", "guest");
        activity.binding.voxSwitch.performClick();
        assertTrue(service.isVoiceActivated());

        // Opens the general preferences page directly, without the headers list.
        Intent intent = ClientPrefs.putProfileId(new Intent(activity, PreferencesActivity.class), service.profileId)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // Lets the fragment attach and build its list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PreferencesActivity.BasePreferenceFragment general =
                (PreferencesActivity.BasePreferenceFragment) preferences.getFragmentManager().getFragments().get(0);
        ListView list = general.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Finds the checkbox's row by comparing each adapter item with the preference object
        // itself, then clicks that row as a user would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == general.findPreference("voice_activation_disabled_checkbox")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        waitFor("voice activation off", () -> !service.isVoiceActivated());

        activity.binding.voxSwitch.performClick();
        // The same switch that turned voice activation on now leaves it off.
        assertFalse(service.isVoiceActivated());
        waitFor("the switch shows it off", () -> !activity.binding.voxSwitch.isActivated());
    }
}
