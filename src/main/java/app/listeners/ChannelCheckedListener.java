/*
 * Handles checked-state changes on the channel properties sheet, where kind picks the body: 0
 * shows or hides the transmit queue delay row, and any other value enables or disables the gain
 * controls. Both bodies read their views from the sheet passed in at construction.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import dk.galbemex.gui.ChannelPropertiesBottomSheet;

/**
 * Checked-change listener for the channel properties sheet, body chosen by {@code kind}.
 */
public final class ChannelCheckedListener
        implements CompoundButton.OnCheckedChangeListener {

    /** Selects which body this instance runs. */
    public final int kind;
    public final ChannelPropertiesBottomSheet sheet;

    public ChannelCheckedListener(ChannelPropertiesBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean isChecked) {
        switch (kind) {
            case 0: toggleTxQueueDelay(sheet, b, isChecked); break;
            default: toggleGain(sheet, b, isChecked); break;
        }
    }

    private static void toggleTxQueueDelay(ChannelPropertiesBottomSheet sheet, CompoundButton buttonView, boolean isChecked) {
        View txQueueDelayLayout = sheet.txQueueDelayLayout;
        // The layout may be null, and then nothing happens.
        if (txQueueDelayLayout != null) {
            // The row is shown only when the box is checked and the sheet reports queue delay as
            // supported, so checking the box on a server without support still keeps it hidden.
            txQueueDelayLayout.setVisibility(isChecked && sheet.queueDelaySupported ? View.VISIBLE : View.GONE);
        }
    }

    private static void toggleGain(ChannelPropertiesBottomSheet sheet, CompoundButton buttonView, boolean isChecked) {
        // The seek bar and its label are switched together, so the label always matches whether
        // the gain can be changed.
        sheet.gainSeekBar.setEnabled(isChecked);
        sheet.gainLabel.setEnabled(isChecked);
    }
}
