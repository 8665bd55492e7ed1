/*
 * ListPreference whose dialog picks a named vibration pattern, plus static helpers that play a
 * pattern, find the device vibrator and finish the recording of a custom pattern.
 * onPrepareDialogBuilder sets selectedIndex and passes this preference to two
 * VibrationChoiceListener instances. onDialogClosed then commits whatever index selectedIndex
 * holds. The recording helper works on one-element arrays shared with the recording code, so flag
 * and timestamp changes are seen on both sides.
 */
package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.widget.Button;

import java.util.ArrayList;

import testing.mrido1.gui.R;

import app.listeners.VibrationRunnable;
import app.listeners.ViewTranslator;
import app.listeners.VibrationChoiceListener;

public class VibrationPatternPreference extends ListPreference {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Public and read when the dialog closes; whatever index it holds then is what gets saved.
     */
    public int selectedIndex;

    public VibrationPatternPreference(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public VibrationPatternPreference(android.content.Context context) {
        super(context);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Resolve index matching current value. Fall back to the first entry if the
        // stored value is missing or stale.
        selectedIndex = findIndexOfValue(getValue());
        // findIndexOfValue gives -1 for a null or unmatched value, which becomes entry 0.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        // Tracks the item the user picks
        builder.setSingleChoiceItems(getEntries(), selectedIndex,
                new VibrationChoiceListener(0, this));
        // Commit explicit selections via affirmative button values
        builder.setPositiveButton(android.R.string.ok,
                new VibrationChoiceListener(1, this));
        // The cancel button has no listener; it only closes the dialog, and onDialogClosed then
        // sees positiveResult false.
        builder.setNegativeButton(ViewTranslator.getTranslatedText(getContext(), android.R.string.cancel), null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // ListPreference's own commit is skipped: its clicked index is never set by this dialog.
        super.onDialogClosed(false);

        CharSequence[] entryValues = getEntryValues();
        // The bounds check skips an index left stale by changed entry values, and
        // callChangeListener can still veto the new value.
        if (positiveResult && selectedIndex >= 0 && entryValues != null
                && selectedIndex < entryValues.length) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    // Plays the vibration pattern for the given key; "custom" reads stored timings
    public static void playPattern(Context context, String patternKey, android.content.SharedPreferences prefs) {
        Vibrator vibrator = getVibrator(context);
        // Without vibrator hardware the call does nothing.
        if (vibrator == null || !vibrator.hasVibrator())
            return;

        long[] timings;
        int[] amplitudes = null;

        // Custom timings are stored as comma-separated milliseconds, alternating off and on from
        // the first value; "0,200,100,300" waits 0, buzzes 200, pauses 100 and buzzes 300. A part
        // that fails to parse, including one with spaces, counts as 0.
        if ("custom".equals(patternKey)) {
            if (prefs != null) {
                String timingsStr = prefs.getString("private_message_vibration_custom_timings", "");
                if (!android.text.TextUtils.isEmpty(timingsStr)) {
                    String[] parts = timingsStr.split(",");
                    timings = new long[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        try {
                            timings[i] = Long.parseLong(parts[i]);
                        } catch (NumberFormatException e) {
                            timings[i] = 0;
                        }
                    }
                    vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
                    return;
                }
            }
            // Fallback if custom missing
            patternKey = "default";
        }

        if ("rapid".equals(patternKey)) {
            timings = new long[] { 0, 60, 40, 60, 40, 60, 40, 60 }; // Fast repetitive flutter
            amplitudes = new int[] { 0, 255, 0, 255, 0, 255, 0, 255 };
        } else if ("gentle".equals(patternKey)) {
            timings = new long[] { 0, 100, 100, 100, 100 }; // Calm breathing pulse wave
            amplitudes = new int[] { 0, 64, 128, 255, 128 };
        } else if ("heartbeat".equals(patternKey)) {
            timings = new long[] { 0, 100, 120, 250 }; // du-dum cardiac pulse timings
            amplitudes = new int[] { 0, 255, 0, 255 };
        } else if ("long_alert".equals(patternKey)) {
            timings = new long[] { 0, 600 }; // Firm long haptic line
            amplitudes = new int[] { 0, 255 };
        } else {
            // default: double tick
            timings = new long[] { 0, 150, 100, 150 };
            amplitudes = new int[] { 0, 255, 0, 255 };
        }

        // Each amplitude array matches its timings length; devices without amplitude control use
        // only the timings, at their default strength.
        if (vibrator.hasAmplitudeControl()) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
        }
    }

    public static android.os.Vibrator getVibrator(android.content.Context context) {
        android.os.Vibrator vibrator = null;
        // From Android 12 (API 31) the default vibrator comes from VibratorManager; older
        // versions, or a null manager, fall back to VIBRATOR_SERVICE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            android.os.VibratorManager vm = (android.os.VibratorManager) context
                    .getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE);
            if (vm != null) {
                vibrator = vm.getDefaultVibrator();
            }
        }
        if (vibrator == null) {
            vibrator = (android.os.Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    // Asks the change listener to accept the custom pattern
    public static boolean notifyCustomSelected(VibrationPatternPreference preference) {
        // Only asks the listener and returns its answer; the stored value is not changed here.
        return preference.callChangeListener("custom");
    }

    // Ends recording of a custom pattern and resets the pad and record buttons
    public static void stopRecording(VibrationPatternPreference preference, boolean[] recording, ArrayList<Long> timings,
            Button padButton, Button recordButton, Button saveButton, AlertDialog dialog, VibrationRunnable runnable,
            Handler handler, Vibrator vibrator, long[] segmentStart, boolean[] pressed) {
        // Clearing the flag, removing pending callbacks and cancelling the vibration together stop
        // playback before the timings are finalized.
        recording[0] = false;
        handler.removeCallbacks(runnable);
        vibrator.cancel();
        // Store the length of the unfinished segment, at least 10 ms
        if (!pressed[0] && timings.size() % 2 == 1) {
            long elapsed = System.currentTimeMillis() - segmentStart[0];
            timings.add(elapsed < 10L ? 10L : elapsed);
        }
        padButton.setEnabled(false);
        padButton.setText(ViewTranslator.getTranslatedText(padButton.getContext(), R.string.custom_vibration_pad_idle));
        recordButton.setText(ViewTranslator.getTranslatedText(padButton.getContext(), R.string.custom_vibration_record));
        // Saving is enabled only once at least one timing was recorded, and the dialog's positive
        // button is enabled only if a dialog was passed.
        if (!timings.isEmpty()) {
            saveButton.setEnabled(true);
            if (dialog != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }
}
