package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.AlertDialogWrapper;
import app.ui.AlertParams;

/**
 * Builder that takes its text from ViewTranslator, and every dialog it builds is passed to
 * trackDialog.
 */
public final class ConfirmDialogBuilder extends c6.MessageDialogBuilder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    @Override // c6.MessageDialogBuilder
    public final AlertDialogWrapper build() {
        AlertDialogWrapper build = super.build();
        // Registered before returning, so the caller always gets a dialog that is already tracked.
        ViewTranslator.trackDialog(build);
        return build;
    }

    public final void setMessage(int i) {
        AlertParams alertParams = (AlertParams) this.g;
        alertParams.negativeText = ViewTranslator.getTranslatedText(alertParams.context, i);
        alertParams.negativeListener = null;
    }

    public final void setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
        d(ViewTranslator.getTranslatedText(((AlertParams) this.g).context, i), onClickListener);
    }

    public final void setTitle(int i) {
        AlertParams alertParams = (AlertParams) this.g;
        // The title is translated once, when it is set.
        alertParams.title = ViewTranslator.getTranslatedText(alertParams.context, i);
    }
}
