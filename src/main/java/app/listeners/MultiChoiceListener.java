/*
 * Keeps a boolean array in step with a multi-choice dialog and, after every toggle, relabels the
 * dialog's positive button with the number of checked items.
 */
package app.listeners;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

import testing.mrido1.gui.R;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final MainActivity activity;
    public final boolean[] checked;

    public MultiChoiceListener(MainActivity mainActivity, boolean[] zArr) {
        this.activity = mainActivity;
        this.checked = zArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        MainActivity mainActivity = this.activity;
        // The array is updated before counting, so the count includes this toggle. For example,
        // with 2 of 4 items checked and a third ticked, the button text is formatted with 3.
        this.checked[i] = isChecked;
        TextView button = null;
        int i3 = 0;
        for (boolean z2 : this.checked) {
            if (z2) {
                i3++;
            }
        }
        // getButton(-1) asks for the positive button. Dialogs that are not an appcompat
        // AlertDialog keep their label unchanged.
        if (dialogInterface instanceof AlertDialog) {
            button = ((AlertDialog) dialogInterface).getButton(-1);
        }
        if (button != null) {
            button.setText(ViewTranslator.getTranslatedFormattedText(mainActivity.getResources(), R.string.btn_finish_selection, Integer.valueOf(i3)));
        }
    }
}
