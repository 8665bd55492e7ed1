/*
 * Routes a click to UserAccountsActivity by mode, passing the clicked view: 0 calls
 * showSortDialogFromClick, and any other value calls onMainButtonClick.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.gui.UserAccountsActivity;

public final class UserAccountsClickListener implements View.OnClickListener {
    public final UserAccountsActivity activity;
    public final int mode;

    public UserAccountsClickListener(UserAccountsActivity userAccountsActivity, int i) {
        this.mode = i;
        this.activity = userAccountsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.showSortDialogFromClick(view);
                return;
            default:
                this.activity.onMainButtonClick(view);
                return;
        }
    }
}
