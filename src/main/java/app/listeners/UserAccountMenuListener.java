/*
 * Accessibility action that forwards one user account to the adapter's UserAccountsBottomSheet.
 * Mode 0 exports it as a TT file, mode 1 edits it, and any other mode deletes it. It relies on the
 * adapter's sheet being set, which UserAccountAdapter ensures by creating this listener only for a
 * sheet owner. It always reports the action as handled.
 */
package app.listeners;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.UserAccountsBottomSheet;

public final class UserAccountMenuListener
implements AccessibilityViewCommand {
    public final int mode;
    public final UserAccountAdapter owner;
    public final UserAccount account;

    public UserAccountMenuListener(UserAccountAdapter userAccountSheetAdapter, UserAccount userAccount, int n) {
        this.mode = n;
        this.owner = userAccountSheetAdapter;
        this.account = userAccount;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        switch (mode) {
            case 0: {
                owner.sheet.exportAccountTT(account);
                break;
            }
            case 1: {
                owner.sheet.editAccount(account);
                break;
            }
            default: {
                owner.sheet.deleteAccount(account);
                break;
            }
        }
        return true;
    }
}
