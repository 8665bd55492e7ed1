/*
 * Runs when an AlertDialog appears and raises its buttons to a minimum height of 48 units scaled
 * by density. Kind 0 adjusts only the positive button and then registers the dialog with
 * ViewTranslator. Every other kind adjusts the positive and negative buttons without registering
 * the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.gui.BannedUsersActivity;

public final class DialogButtonHeightListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AlertDialog dialog;
    public final float density;

    public DialogButtonHeightListener(AlertDialog alertDialogWrapper, float f, int i) {
        this.kind = i;
        this.dialog = alertDialogWrapper;
        this.density = f;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                Button e = this.dialog.getButton(-1);
                if (e != null) {
                    // -1 is the positive button. With density 2.0 the minimum becomes 96 pixels,
                    // and the int cast drops any fraction.
                    int i = (int) (this.density * 48.0f);
                    // TextView keeps its own minimum separate from the View one, so both are set
                    // for the height to hold.
                    e.setMinHeight(i);
                    e.setMinimumHeight(i);
                }
                ViewTranslator.trackDialog(this.dialog);
                return;
            case 1:
                Button e2 = this.dialog.getButton(-1);
                // -2 is the negative button; either button may be absent, hence the separate null
                // checks.
                Button e3 = this.dialog.getButton(-2);
                int i3 = (int) (this.density * 48.0f);
                if (e2 != null) {
                    e2.setMinHeight(i3);
                    e2.setMinimumHeight(i3);
                }
                if (e3 != null) {
                    e3.setMinHeight(i3);
                    e3.setMinimumHeight(i3);
                    return;
                }
                return;
            default:
                Button e4 = this.dialog.getButton(-1);
                Button e5 = this.dialog.getButton(-2);
                int i4 = (int) (this.density * 48.0f);
                if (e4 != null) {
                    e4.setMinHeight(i4);
                    e4.setMinimumHeight(i4);
                }
                if (e5 != null) {
                    e5.setMinHeight(i4);
                    e5.setMinimumHeight(i4);
                    return;
                }
                return;
        }
    }
}
