/*
 * Reacts to two spinners of UserAccountEditorActivity, chosen by mode. Mode 0 passes the selected
 * position to onUserTypeChanged, and any other mode shows the custom limit button only while
 * position 4 is selected. Clearing the selection does nothing in either mode.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import dk.galbemex.gui.UserAccountEditorActivity;

public final class UserAccountSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UserAccountEditorActivity activity;
    public final int mode;

    public UserAccountSpinnerListener(UserAccountEditorActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    private final void onNothingSelectedUserType(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedLimit(AdapterView<?> adapterView) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        int i = this.mode;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (this.mode) {
            case 0:
                this.activity.onUserTypeChanged(i);
                return;
            default:
                UserAccountEditorActivity userAccountEditorActivity = this.activity;
                // Position 4 shows the button (0 is View.VISIBLE), and every other position hides
                // it with 8, View.GONE, so moving off 4 hides it again.
                if (i == 4) {
                    userAccountEditorActivity.btnConfigCustomLimit.setVisibility(0);
                    return;
                } else {
                    userAccountEditorActivity.btnConfigCustomLimit.setVisibility(8);
                    return;
                }
        }
    }
}
