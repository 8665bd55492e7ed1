/*
 * Checkbox listener that enables or disables an effect's seek bar and label along with the box,
 * then reapplies the voice effects through VoiceEffectApplier.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VoiceEffectApplier toggleTarget;
    public final TextView label;
    public final SeekBar seekBar;

    public ToggleCheckListener(SeekBar seekBar, TextView textView, VoiceEffectApplier voiceEffectApplier) {
        this.seekBar = seekBar;
        this.label = textView;
        this.toggleTarget = voiceEffectApplier;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.seekBar.setEnabled(isChecked);
        this.label.setEnabled(isChecked);
        // The applier reads the checkboxes' current state itself, so it runs after the change has
        // taken effect.
        this.toggleTarget.run();
    }
}
