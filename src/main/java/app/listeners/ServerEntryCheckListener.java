/*
 * Reacts to login option checkboxes on the server entry screen. Mode 0 switches between web login,
 * which locks the credential fields and fills the fixed username, and normal login, which unlocks
 * them and restores the saved credentials. Any other mode shows or hides the channel fields.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.ServerEntryActivity;

/**
 * Checkbox listener for ServerEntry login options.
 */
public final class ServerEntryCheckListener implements CompoundButton.OnCheckedChangeListener {
    /** The username of an entry that logs in through the web login. */
    public static final String WEB_LOGIN_USERNAME = "galbemex";

    public final int mode;
    public final ServerEntryActivity activity;

    public ServerEntryCheckListener(ServerEntryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (mode) {
            case 0:
                // The credential fields are editable only while the box is unchecked.
                boolean enable = !checked;
                activity.binding.usernameEdit.setEnabled(enable);
                activity.binding.passwordEdit.setEnabled(enable);
                if (checked) {
                    activity.binding.usernameEdit.setText(WEB_LOGIN_USERNAME);
                    // The password field is emptied, so no password remains in a field the user
                    // can no longer edit.
                    activity.binding.passwordEdit.setText("");
                } else {
                    // The entry being edited is preferred, and otherwise the one in the launching
                    // intent is read. If neither exists, the fields keep the web login username
                    // and the empty password.
                    ServerEntry entry = activity.serverEntry != null
                            ? activity.serverEntry : ServerListUtils.readServerEntry(activity.getIntent());
                    if (entry != null) {
                        activity.binding.usernameEdit.setText(entry.username);
                        activity.binding.passwordEdit.setText(entry.password);
                    }
                }
                break;
            default:
                // Mode other than 0: a checked box hides the channel and its password.
                int vis = checked ? View.GONE : View.VISIBLE;
                activity.binding.channelLayout.setVisibility(vis);
                activity.binding.channelPasswordLayout.setVisibility(vis);
                break;
        }
    }
}
