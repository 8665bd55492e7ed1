/*
 * Accessibility command for one row of a user account list that forwards the row's account to
 * export, edit or delete on the adapter's activity, according to kind.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.UserAccountsActivity;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class UserAccountClickListener2 implements AccessibilityViewCommand {
    public final int kind;
    public final UserAccountAdapter parent;
    public final UserAccount account;

    public UserAccountClickListener2(UserAccountAdapter parent, UserAccount account, int kind) {
        // Selects the action: 0 = export, 1 = edit, 2 = delete.
        this.kind = kind;
        this.parent = parent;
        this.account = account;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        switch (kind) {
            case 0:
                parent.activity.exportAccountTT(account);
                break;
            case 1:
                parent.activity.editAccount(account);
                break;
            // Any kind other than 0 or 1 deletes, and perform returns true in every case.
            default:
                parent.activity.deleteAccount(account);
                break;
        }
        return true;
    }

}
