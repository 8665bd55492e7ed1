/*
 * Reads the echo and reverb controls, saves them to SharedPreferences and pushes the same values
 * to EffectsProcessor. Then, if the activity's service is present, it asks the service to apply
 * them. It also keeps the voice changer mode in step: turning both effects off forces mode 1, and
 * while the state is 2 it stays 2 and is stored again.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import dk.galbemex.gui.MainActivity;

import util.TextBuilder;

import app.messaging.EffectsProcessor;
import app.messaging.IntBox;

public final class VoiceEffectApplier implements Runnable {
    public final MainActivity activity;
    public final CheckBox echoCheckBox;
    public final SeekBar echoSeekBar;
    public final CheckBox reverbCheckBox;
    public final SeekBar reverbSeekBar;
    public final SeekBar roomSizeSeekBar;
    public final SharedPreferences prefs;

    public VoiceEffectApplier(MainActivity mainActivity, CheckBox echoCheckBox, SeekBar echoSeekBar, CheckBox reverbCheckBox, SeekBar reverbSeekBar, SeekBar roomSizeSeekBar, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.echoCheckBox = echoCheckBox;
        this.echoSeekBar = echoSeekBar;
        this.reverbCheckBox = reverbCheckBox;
        this.reverbSeekBar = reverbSeekBar;
        this.roomSizeSeekBar = roomSizeSeekBar;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        CompoundButton echoButton = this.echoCheckBox;
        ProgressBar echoBar = this.echoSeekBar;
        CompoundButton reverbButton = this.reverbCheckBox;
        ProgressBar reverbBar = this.reverbSeekBar;
        ProgressBar roomSizeBar = this.roomSizeSeekBar;
        SharedPreferences sharedPreferences = this.prefs;
        boolean echoEnabled = echoButton.isChecked();
        // Slider positions are scaled by 5, so a progress of 12 gives 60; the same scaled values
        // go to the preferences and to the processor.
        int echoLevel = echoBar.getProgress() * 5;
        boolean reverbEnabled = reverbButton.isChecked();
        int reverbLevel = reverbBar.getProgress() * 5;
        int roomSize = roomSizeBar.getProgress() * 5;
        // apply updates the in-memory values at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean("voice_echo_enabled", echoEnabled).putInt("voice_echo_level", echoLevel).putBoolean("voice_reverb_enabled", reverbEnabled).putInt("voice_reverb_level", reverbLevel).putInt("voice_reverb_room_size", roomSize).apply();
        EffectsProcessor.setParameters(echoLevel, reverbLevel, roomSize, echoEnabled, reverbEnabled);
        int changerMode = 2;
        // Example: echo on, reverb off and state 2 gives mode 2. Both off gives 1 whatever the
        // state. Echo on with state 1 skips this block, leaving the state and the stored mode as
        // they were.
        if (EffectsProcessor.state.value == 2 || !echoEnabled && !reverbEnabled) {
            if (!echoEnabled && !reverbEnabled) {
                changerMode = 1;
            }
            IntBox newState = new IntBox(changerMode);
            // A new IntBox replaces the shared state object rather than changing the old object's
            // value.
            EffectsProcessor.state = newState;
            // Stores what TextBuilder.ordinal returns for the mode, not the mode value itself.
            sharedPreferences.edit().putInt("voice_changer_mode", TextBuilder.ordinal(changerMode)).apply();
        }
        // With no service, nothing is applied to it, but the preferences and processor parameters
        // above are already updated.
        if (mainActivity.getService() != null) {
            mainActivity.getService().applyVoiceEffects();
        }
    }
}
