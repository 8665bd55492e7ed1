package app.listeners;

import android.view.View;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.UserAccountsBottomSheet;

/**
 * Action for one account row. mode 0 requests export, 1 edit and any other value delete, each
 * through the owner's sheet.
 */
public final class UserAccountMenuListener
implements p0.o {
    public final int mode;
    public final UserAccountSheetAdapter owner;
    public final UserAccount account;

    public UserAccountMenuListener(UserAccountSheetAdapter userAccountSheetAdapter, UserAccount userAccount, int n) {
        this.mode = n;
        this.owner = userAccountSheetAdapter;
        this.account = userAccount;
    }

    @Override
    public final boolean c(View view) {
        switch (mode) {
            case 0: {
                UserAccountsBottomSheet.requestExportAccount(owner.sheet, account);
                break;
            }
            case 1: {
                UserAccountsBottomSheet.requestEditAccount(owner.sheet, account);
                break;
            }
            default: {
                UserAccountsBottomSheet.requestDeleteAccount(owner.sheet, account);
                break;
            }
        }
        // The event is always reported as handled.
        return true;
    }
}
