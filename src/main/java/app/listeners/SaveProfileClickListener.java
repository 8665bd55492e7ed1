/*
 * Saves the dialog's current settings as a new named client profile. On a click it trims the name
 * typed in nameField and rejects a blank name. It then calls ClientPrefs.createProfile with that
 * name, the settings of profile and whether defaultCheck is ticked, and reports the new profile
 * back to owner. Kind 0 expects owner to be a MainActivity and shows errors as toasts. Any other
 * kind expects a ServerListActivity and uses ServerListUtils.showMessage. An owner of the wrong
 * class throws ClassCastException.
 */
package app.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.BaseActivity;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerListActivity;

import testing.mrido1.gui.R;

public final class SaveProfileClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity owner;
    public final EditText nameField;
    public final ClientProfile profile;
    public final CheckBox defaultCheck;

    public SaveProfileClickListener(BaseActivity baseActivity, EditText editText, ClientProfile clientProfile, CheckBox checkBox, int i) {
        this.kind = i;
        this.owner = baseActivity;
        this.nameField = editText;
        this.profile = clientProfile;
        this.defaultCheck = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CompoundButton compoundButton = this.defaultCheck;
        ClientProfile clientProfile = this.profile;
        EditText editText = this.nameField;
        BaseActivity baseActivity = this.owner;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) baseActivity;
                // A null Editable becomes "", and trim strips surrounding spaces, so "  Home " is
                // saved as "Home" and "   " counts as empty.
                String trim = editText.getText() != null ? editText.getText().toString().trim() : "";
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(mainActivity, R.string.client_profile_name_required, 0).show();
                    return;
                } else {
                    ClientProfile created = ClientPrefs.createProfile(mainActivity, trim, clientProfile.settings, compoundButton.isChecked());
                    // A null result is reported with the same name-required message as a blank
                    // name.
                    if (created == null) {
                        Toast.makeText(mainActivity, R.string.client_profile_name_required, 0).show();
                        return;
                    } else {
                        // The activity receives the newly created profile, not the one the dialog
                        // was opened with.
                        mainActivity.onProfileSaved(created);
                        return;
                    }
                }
            default:
                ServerListActivity serverListActivity = (ServerListActivity) baseActivity;
                String trim2 = editText.getText() != null ? editText.getText().toString().trim() : "";
                // Same checks as kind 0, but messages go through ServerListUtils instead of a
                // toast.
                if (TextUtils.isEmpty(trim2)) {
                    ServerListUtils.showMessage(serverListActivity, serverListActivity.getString(R.string.client_profile_name_required));
                    return;
                } else {
                    ClientProfile created2 = ClientPrefs.createProfile(serverListActivity, trim2, clientProfile.settings, compoundButton.isChecked());
                    if (created2 == null) {
                        ServerListUtils.showMessage(serverListActivity, serverListActivity.getString(R.string.client_profile_name_required));
                        return;
                    } else {
                        serverListActivity.onProfileSaved(created2);
                        return;
                    }
                }
        }
    }
}
