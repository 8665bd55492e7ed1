/*
 * Dialog button handler that runs a stored Runnable when any button it is attached to is pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.TranslationModelsActivity;

public final class RunAfterClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Runnable action;

    public RunAfterClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every kind runs the same action, so kind changes nothing here, and the button index i is
        // ignored.
        switch (this.kind) {
            case 0:
                this.action.run();
                return;
            case 1:
                this.action.run();
                return;
            case 2:
                this.action.run();
                return;
            default:
                this.action.run();
                return;
        }
    }
}
