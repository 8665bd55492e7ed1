/*
 * Dialog button handler that saves recorded vibration timings as a comma-separated string in the
 * preference's SharedPreferences. It then sets the value to custom when notifyCustomSelected
 * returns true.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import dk.galbemex.gui.VibrationPatternPreference;

import java.util.ArrayList;

public final class VibrationSaveListener implements DialogInterface.OnClickListener {
    public final ArrayList timings;
    public final VibrationPatternPreference preference;

    public VibrationSaveListener(VibrationPatternPreference vibrationPatternPreference, ArrayList arrayList) {
        this.preference = vibrationPatternPreference;
        this.timings = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ArrayList arrayList = this.timings;
        // An empty recording saves nothing and leaves the current value untouched.
        if (!arrayList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            int index = 0;
            // Commas go only between items: timings 100, 200 and 50 give 100,200,50 with no
            // trailing comma, each element appended in its string form.
            while (index < arrayList.size()) {
                stringBuilder.append(arrayList.get(index));
                if (index < arrayList.size() - 1) {
                    stringBuilder.append(",");
                }
                ++index;
            }
            VibrationPatternPreference vibrationPatternPreference = this.preference;
            SharedPreferences.Editor editor = vibrationPatternPreference.getSharedPreferences().edit();
            editor.putString("private_message_vibration_custom_timings", stringBuilder.toString());
            editor.apply();
            // The timings are saved whatever this returns; only the switch to the custom value
            // depends on it.
            if (VibrationPatternPreference.notifyCustomSelected(vibrationPatternPreference)) {
                vibrationPatternPreference.setValue("custom");
            }
        }
    }
}
