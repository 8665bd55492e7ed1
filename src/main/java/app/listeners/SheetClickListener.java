/*
 * Handles clicks on UserAccountsBottomSheet buttons, chosen by mode. Mode 0 dismisses the sheet,
 * mode 1 opens its sort dialog, and any other value opens the editor for a new user account.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.gui.UserAccountsBottomSheet;

public final class SheetClickListener implements View.OnClickListener {
    public final int mode;
    public final UserAccountsBottomSheet sheet;

    public SheetClickListener(UserAccountsBottomSheet sheet, int mode) {
        this.mode = mode;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                sheet.dismiss();
                return;
            case 1:
                sheet.showSortDialog();
                return;
            default:
                sheet.openNewUserAccountEditor();
                return;
        }
    }
}
