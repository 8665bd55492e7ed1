/*
 * Routes focus changes of an input field to an end-icon delegate chosen by kind: kind 0
 * re-animates a ClearTextDelegate's icon, and any other kind updates a DropdownController's focus
 * state.
 */
package app.tasks2;

import android.view.View;

public final class FocusChangeRouter implements View.OnFocusChangeListener {
    public final int kind;
    public final EndIconDelegate owner;

    public FocusChangeRouter(EndIconDelegate owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.kind;
        EndIconDelegate delegate = this.owner;
        switch (i) {
            case 0:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) delegate;
                // hasFocus is ignored here, because whether the icon shows is decided by
                // shouldShowIcon().
                clearTextDelegate.animateIcon(clearTextDelegate.shouldShowIcon());
                return;
            default:
                DropdownController dropdownController = (DropdownController) delegate;
                dropdownController.editTextFocused = hasFocus;
                dropdownController.refreshIconState();
                // On focus loss the icon is unchecked and popupDirty is reset, while gaining focus
                // only records focus and refreshes the icon.
                if (!hasFocus) {
                    dropdownController.setIconChecked(false);
                    dropdownController.popupDirty = false;
                    return;
                }
                return;
        }
    }
}
