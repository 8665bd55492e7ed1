package app.listeners;

import android.view.View;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.UserAccountsActivity;

import p0.ViewLongClickListener;

/**
 * Long-press action for one account row of the adapter's activity.
 */
public final class UserAccountClickListener2 implements ViewLongClickListener {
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
    public final boolean onLongClick(View view) {
        // Any kind other than 0 or 1, not only 2, asks to delete the account. The long press is
        // always consumed.
        switch (kind) {
            case 0:
                UserAccountsActivity.exportAccount(parent.activity, account);
                break;
            case 1:
                UserAccountsActivity.openAccountEditor(parent.activity, account);
                break;
            default:
                UserAccountsActivity.requestDeleteAccount(parent.activity, account);
                break;
        }
        return true;
    }

}
