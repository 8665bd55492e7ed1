/*
 * A dialog preference that edits an integer from 0 to 100 with a seek bar. The start value comes
 * from the android defaultValue attribute, or 100 if that attribute is absent. When the dialog
 * opens, a persisted value takes its place. Moves of the bar update progress only in memory.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the current bar value between opening and closing the dialog.
     */
    public int progress = 100;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        progress = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "defaultValue", 100);
    }

    public SeekBarPreference(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        progress = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "defaultValue", 100);
    }

    @Override
    public View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(10, 10, 10, 10);

        SeekBar seek = new SeekBar(getContext());
        seek.setMax(100);
        // A saved value overrides the attribute default; without one, the current progress is
        // kept.
        progress = getPersistedInt(progress);
        seek.setProgress(progress);
        seek.setOnSeekBarChangeListener(this);
        layout.addView(seek);


        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling leaves the saved value alone, although progress keeps the unsaved bar
        // position until the next opening reloads it.
        if (positiveResult)
            persistInt(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newProgress,
                                  boolean fromTouch) {
        progress = seek.getProgress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

}
