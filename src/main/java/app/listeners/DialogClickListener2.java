/*
 * Routes one dialog button click by the kind given at construction. Kind 0 stores version 2 of the
 * manage-storage prompt in the SharedPreferences target. Kind 1 confirms on the MainActivity held
 * in an ActivityHolder. Kind 2 passes the click and index to UserAccountsActivity's sort handler,
 * and any other kind passes them to UserAccountsBottomSheet's.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.UserAccountsActivity;
import dk.galbemex.gui.UserAccountsBottomSheet;

public final class DialogClickListener2
implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(int kind, Object object) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // target must have the type that kind expects, or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                ((SharedPreferences) this.target).edit().putInt("manage_storage_prompt_version", 2).apply();
                return;
            case 1:
                ((MainActivity)((ActivityHolder)this.target).activity).onDialogConfirmed(true);
                return;
            case 2:
                ((UserAccountsActivity) this.target).onSortOptionSelected(dialogInterface, n);
                return;
            default:
                ((UserAccountsBottomSheet) this.target).onSortOptionSelected(dialogInterface, n);
                return;
        }
    }
}
