package app.listeners;

import android.content.DialogInterface;

import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.VibrationPatternPreference;

/**
 * The vibration pattern dialog: mode 0 is a tap on a pattern (it is chosen and played once),
 * mode 1 the OK button (it keeps the chosen pattern; "custom" opens the recorder instead).
 */
public final class VibrationChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VibrationPatternPreference preference;

    public VibrationChoiceListener(int mode, VibrationPatternPreference preference) {
        this.mode = mode;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VibrationPatternPreference p = preference;
        if (mode == 0) {
            p.selectedIndex = which;
            VibrationPatternPreference.playPattern(p.getContext(), p.getEntryValues()[which].toString(),
                    p.getSharedPreferences());
        } else if ("custom".equals(p.getEntryValues()[p.selectedIndex].toString())) {
            PreferencesActivity.showVibrationRecorder(p);
        } else {
            // Counts as the dialog's own OK, so closing it stores the choice (onDialogClosed).
            p.onClick(dialog, which);
        }
    }
}
