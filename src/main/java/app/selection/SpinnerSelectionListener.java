package app.selection;

import android.view.View;
import android.widget.AdapterView;

import dk.galbemex.gui.ChannelPropertiesBottomSheet;
import dk.galbemex.gui.ConversationRecordingBottomSheet;

/**
 * A spinner choice. Kind 2: the codec of ChannelPropertiesBottomSheet, shows that codec's settings.
 * Any other kind: the format of ConversationRecordingBottomSheet, saved quietly unless the sheet is
 * loading its settings (a spinner also reports its first selection).
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    public SpinnerSelectionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                ChannelPropertiesBottomSheet sheet = (ChannelPropertiesBottomSheet) owner;
                sheet.updateCodecLayouts(sheet.codecAdapter.valueAt(position, 0));
                return;
            }
            default: {
                ConversationRecordingBottomSheet sheet = (ConversationRecordingBottomSheet) owner;
                if (!sheet.updatingSettings) {
                    sheet.saveSettings(false);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
