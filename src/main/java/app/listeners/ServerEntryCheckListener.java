package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.ServerEntryActivity;

/**
 * Checkbox listener for ServerEntry login options.
 */
public final class ServerEntryCheckListener implements CompoundButton.OnCheckedChangeListener {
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
                // While checked, both fields are disabled and hold the fixed username and an empty
                // password.
                boolean enable = !checked;
                activity.binding.usernameInput.setEnabled(enable);
                activity.binding.passwordInput.setEnabled(enable);
                if (checked) {
                    activity.binding.usernameInput.setText("galbemex");
                    activity.binding.passwordInput.setText("");
                } else {
                    // Unchecking restores credentials from the loaded entry, or failing that from
                    // the intent. If neither yields an entry, the fixed values stay.
                    ServerEntry entry = activity.serverEntry != null
                            ? activity.serverEntry : ServerListUtils.readServerEntry(activity.getIntent());
                    if (entry != null) {
                        activity.binding.usernameInput.setText(entry.username);
                        activity.binding.passwordInput.setText(entry.password);
                    }
                }
                break;
            default:
                // Mode other than 0: a checked box hides the extra fields and their label.
                int vis = checked ? View.GONE : View.VISIBLE;
                activity.binding.extraFields.setVisibility(vis);
                activity.binding.extraFieldsLabel.setVisibility(vis);
                break;
        }
    }
}
