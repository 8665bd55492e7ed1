/*
 * Handles a button press in one of several server-list dialogs and picks the action from the
 * integer kind fixed at construction. The actions are opening web login for the current profile,
 * copying a publish tag to the clipboard, building a new-profile dialog, or confirming deletion of
 * the current profile. Each branch reads the profile id or name from the shared ServerListActivity
 * at click time. The last two branches open a second dialog and hand the follow-up to
 * SaveProfileClickListener or DialogClickHandler.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseActivity;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.WebLoginActivity;

import testing.mrido1.gui.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; 0, 1 and 2 are matched explicitly and every other value falls
     * through to profile deletion.
     */
    public final int kind;
    public final ServerListActivity activity;

    public DialogClickListener(final ServerListActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The dialog and which-button arguments are ignored, so only kind decides the action.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ServerListActivity activity = this.activity;
        final int kind = this.kind;
        if (kind == 0) {
            final Intent intent = new Intent(activity, WebLoginActivity.class);
            // The activity's current profile id travels in the intent, so the login screen gets
            // whichever profile the list shows when the button is pressed.
            ClientPrefs.putProfileId(intent, activity.profileId);
            activity.startActivity(intent);
        } else if (kind == 1) {
            final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText("#teamtalkpublish#", "#teamtalkpublish#");
            // Without a clipboard service nothing is copied and no toast appears, so the user gets
            // no confirmation.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.text_publish_tag_copied, Toast.LENGTH_SHORT).show();
            }
        } else if (kind == 2) {
            // Create a new profile; the checkbox decides whether the current one is copied.
            final BaseActivity a = this.activity;
            final ClientProfile current = ClientPrefs.getActiveProfile(a);

            final EditText nameInput = new EditText(a);
            nameInput.setHint(R.string.client_profile_name_hint);
            nameInput.setSingleLine(true);
            final CheckBox copyUserData = new CheckBox(a);
            // The checkbox label embeds the active profile's name, and the box starts checked, so
            // copying is the default choice.
            copyUserData.setText(ViewTranslator.getTranslatedFormattedText(a.getResources(), R.string.client_profile_copy_current, new Object[]{current.name}));
            copyUserData.setChecked(true);

            final LinearLayout container = new LinearLayout(a);
            container.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels; at density 2.0 this gives 32 px on the left, top and
            // right, with no bottom padding.
            int pad = (int) (16 * a.getResources().getDisplayMetrics().density);
            container.setPadding(pad, pad, pad, 0);
            container.addView(nameInput);
            container.addView(copyUserData);

            final AlertDialog.Builder builder = new ConfirmDialogBuilder(a);
            builder.setTitle(R.string.client_profile_new);
            builder.setView(container)
                    .setPositiveButton(android.R.string.ok, new SaveProfileClickListener(a, nameInput, current, copyUserData, 1))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else { // kind == 3
            // Delete the current profile after confirmation.
            final ServerListActivity a = this.activity;
            // The profile with id "default" can never be deleted here; the user gets a message and
            // no confirmation dialog opens.
            if ("default".equals(a.profileId)) {
                ServerListUtils.showMessage(a, a.getString(R.string.client_profile_delete_default_not_allowed));
                return;
            }
            // Id and name are captured before the dialog opens, so the handler receives the
            // profile that was current at that moment.
            final String profileId = a.profileId;
            final String profileName = a.profileName;
            final AlertDialog.Builder builder = new ConfirmDialogBuilder(a);
            builder.setTitle(R.string.client_profile_delete_current);
            builder.setMessage(ViewTranslator.getTranslatedFormattedText(a.getResources(), R.string.client_profile_delete_confirm, new Object[]{profileName}))
                    .setPositiveButton(android.R.string.ok, new DialogClickHandler(6, a, profileName, profileId))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
