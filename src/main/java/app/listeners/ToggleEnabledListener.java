/*
 * Links a checkbox or switch to two seek bars and their labels: ticking it enables all four and
 * unticking disables them. In both cases updateRunnable runs afterwards.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

public final class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekBar primarySeekBar;
    public final TextView primaryLabel;
    public final SeekBar secondarySeekBar;
    public final TextView secondaryLabel;
    public final VoiceEffectApplier updateRunnable;

    public ToggleEnabledListener(SeekBar primarySeekBar, TextView primaryLabel, SeekBar secondarySeekBar, TextView secondaryLabel, VoiceEffectApplier updateRunnable) {
        this.primarySeekBar = primarySeekBar;
        this.primaryLabel = primaryLabel;
        this.secondarySeekBar = secondarySeekBar;
        this.secondaryLabel = secondaryLabel;
        this.updateRunnable = updateRunnable;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.primarySeekBar.setEnabled(isChecked);
        this.primaryLabel.setEnabled(isChecked);
        this.secondarySeekBar.setEnabled(isChecked);
        this.secondaryLabel.setEnabled(isChecked);
        // Runs after the enabled states are set, and on unticking as well as on ticking.
        this.updateRunnable.run();
    }
}
