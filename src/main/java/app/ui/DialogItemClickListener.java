/*
 * Forwards a tap on an alert list item to the item click listener in AlertParams, passing the
 * holder's dialog and the position. It then dismisses the dialog unless the list is single-choice,
 * which keeps a single-choice dialog open after a pick.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final Profile dialogHolder;

    public DialogItemClickListener(AlertParams params, Profile dialogHolder) {
        this.params = params;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.itemClickListener.onClick(dialogHolder.dialog, position);
        if (!params.singleChoice) {
            dialogHolder.dialog.dismiss();
        }
    }
}
