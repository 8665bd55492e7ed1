/*
 * Forwards clicks in the user account editor to the activity, where kind 0 adds an operator
 * channel and any other value configures a custom limit.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.gui.UserAccountEditorActivity;

/**
 * Click listener for the user account editor, body chosen by {@code kind}.
 */
public final class UserAccountClickListener
        implements View.OnClickListener {

    public final int kind;
    public final UserAccountEditorActivity activity;

    public UserAccountClickListener(UserAccountEditorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is passed on unchanged to the chosen activity method.
        switch (kind) {
            case 0: activity.handleAddOpChannel(v); break;
            default: activity.handleConfigCustomLimit(v); break;
        }
    }
}
