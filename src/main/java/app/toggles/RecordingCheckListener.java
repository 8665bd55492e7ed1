package app.toggles;

import android.widget.CompoundButton;

import dk.galbemex.gui.ConversationRecordingBottomSheet;

/** The mode and stream boxes of ConversationRecordingBottomSheet: a change by the user is saved. */
public final class RecordingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ConversationRecordingBottomSheet sheet;

    public RecordingCheckListener(int kind, ConversationRecordingBottomSheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!sheet.updatingSettings) {
            sheet.saveSettings(true);
        }
    }
}
