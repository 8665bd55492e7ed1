/*
 * AlertDialog builder whose resource-id setters resolve text through
 * ViewTranslator.getTranslatedText rather than plain resource lookup, and which hands every dialog
 * it creates to ViewTranslator.trackDialog.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class ConfirmDialogBuilder extends AlertDialog.Builder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    @Override // AlertDialog.Builder
    public final AlertDialog create() {
        // Builder.show() goes through create(), so dialogs opened with show() are tracked as well.
        AlertDialog build = super.create();
        ViewTranslator.trackDialog(build);
        return build;
    }

    /**
     * Passes a null listener, so the button only dismisses the dialog.
     */
    public final void setNegativeButton(int i) {
        setNegativeButton(ViewTranslator.getTranslatedText(getContext(), i), null);
    }

    public final AlertDialog.Builder setNegativeButton(int i, DialogInterface.OnClickListener onClickListener) {
        return setNegativeButton(ViewTranslator.getTranslatedText(getContext(), i), onClickListener);
    }

    public final AlertDialog.Builder setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
        return setPositiveButton(ViewTranslator.getTranslatedText(getContext(), i), onClickListener);
    }

    public final AlertDialog.Builder setTitle(int i) {
        return setTitle(ViewTranslator.getTranslatedText(getContext(), i));
    }
}
