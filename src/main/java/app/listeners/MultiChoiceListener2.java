package app.listeners;

import android.content.DialogInterface;

import dk.galbemex.gui.ServerPropertiesBottomSheet;

/**
 * The log-event picker of the server properties: a checked row sets its event's bit in mask[0],
 * an unchecked one clears it. The caller reads mask[0] when the dialog is confirmed.
 */
public final class MultiChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
    public final int[] mask;
    public final int kind;

    public MultiChoiceListener2(int[] mask, int kind) {
        this.mask = mask;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        int flag = ServerPropertiesBottomSheet.logEvents[which].flag;
        mask[0] = isChecked ? mask[0] | flag : mask[0] & ~flag;
    }
}
