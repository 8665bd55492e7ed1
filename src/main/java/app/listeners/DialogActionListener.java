/*
 * Routes a dialog click to one of several screens, choosing the action by the kind fixed at
 * construction and casting target and payload to the types that kind expects. The creator must
 * pair each kind with matching target and payload types, or onClick throws a ClassCastException.
 * Some kinds act directly: an unban through the bound service, deleting a recording file, opening
 * the all-files-access settings, or storing a log event mask. The others pass the dialog and the
 * clicked index to a method on the target.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.galbemex.BannedUser;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.gui.BannedUsersActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.RecordingFilesBottomSheet;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.ServerPropertiesBottomSheet;
import dk.galbemex.gui.UserAccountEditorActivity;
import dk.galbemex.gui.UserAccountsActivity;
import dk.galbemex.gui.UserAccountsBottomSheet;

import java.io.File;

import testing.mrido1.gui.R;

import app.messaging.ServiceBinding;

/**
 * Dialog click listener that performs the action selected by its kind.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Kinds 0 to 9 have their own branches, and any other value,
     * negatives included, falls to the user account bottom sheet branch.
     */
    public final int kind;
    /**
     * The screen the action runs on. Its runtime type must match the cast that the kind's branch
     * performs.
     */
    public final Object target;
    public final Object payload;

    public DialogActionListener(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * For list dialogs, which is the clicked item's position, used by kinds 2 and 5 to pick a
     * profile. For button dialogs it is the button constant, passed on unchanged to the target
     * methods.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                BannedUsersActivity a = (BannedUsersActivity) target;
                BannedUser user = (BannedUser) payload;
                ServiceBinding binding = a.serviceConnection;
                // Each step of the chain can be null when the service is not bound yet. In that
                // case the unban is skipped and the error toast is shown.
                TeamTalkService service = binding != null ? binding.getService() : null;
                TeamTalkBase teamTalk = service != null ? service.ttclient : null;
                // Only a result above zero refreshes the ban list. Zero, a negative value or a
                // missing client shows the command error toast instead.
                if (teamTalk != null && teamTalk.doUnBanUserEx(user) > 0) {
                    a.refreshBans();
                } else {
                    Toast.makeText(a, R.string.text_con_cmderr, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                MainActivity a = (MainActivity) target;
                android.content.SharedPreferences p = (android.content.SharedPreferences) payload;
                // The prompt version is saved before any launch, so the prompt counts as shown at
                // version 2 even if the settings screen never opens.
                p.edit().putInt("manage_storage_prompt_version", 2).apply();
                try {
                    a.startActivity(new android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            android.net.Uri.parse("package:" + a.getPackageName())));
                } catch (android.content.ActivityNotFoundException e) {
                    // The package-specific settings screen is tried first. If no activity handles
                    // it, the general all-files-access list opens. This second launch has no catch
                    // of its own.
                    a.startActivity(new android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                }
                break;
            }
            case 2: {
                MainActivity a = (MainActivity) target;
                java.util.ArrayList<ClientProfile> profiles = (java.util.ArrayList<ClientProfile>) payload;
                // The chooser is dismissed before the profile is selected. which must lie within
                // the profile list, or get throws.
                dialog.dismiss();
                a.selectProfile(profiles.get(which));
                break;
            }
            case 3: {
                PreferencesActivity.SoundEventsPreferenceFragment.onSoundChoice(
                        (PreferencesActivity.SoundEventsPreferenceFragment) target, (String) payload, dialog, which);
                break;
            }
            case 4: {
                RecordingFilesBottomSheet a = (RecordingFilesBottomSheet) target;
                File r = (File) payload;
                if (r.delete()) {
                    Toast.makeText(a.requireContext(), R.string.recording_deleted, Toast.LENGTH_SHORT).show();
                    a.loadRecordings();
                } else {
                    Toast.makeText(a.requireContext(), R.string.recording_delete_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5: {
                ServerListActivity a = (ServerListActivity) target;
                java.util.ArrayList<ClientProfile> profiles = (java.util.ArrayList<ClientProfile>) payload;
                dialog.dismiss();
                a.selectProfile(profiles.get(which));
                break;
            }
            case 6: {
                ServerPropertiesBottomSheet a = (ServerPropertiesBottomSheet) target;
                // The array is read when the click happens, not when the listener was built. Only
                // its first element is used as the new mask.
                int[] selectedLogEvents = (int[]) payload;
                a.logEventMask = selectedLogEvents[0];
                a.updateLogEventsSummary();
                break;
            }
            case 7: {
                ServerPropertiesBottomSheet a = (ServerPropertiesBottomSheet) target;
                int[] selectedLogEvents = (int[]) payload;
                a.logEventMask = selectedLogEvents[0];
                a.updateLogEventsSummary();
                break;
            }
            case 8: {
                ((UserAccountEditorActivity) target).handleAnonymousSaveConfirmed((String) payload, dialog, which);
                break;
            }
            case 9: {
                ((UserAccountsActivity) target).confirmDeleteAccount((UserAccount) payload, dialog, which);
                break;
            }
            // Catches every kind not listed above, so an unexpected kind is cast to a user account
            // bottom sheet.
            default: {
                ((UserAccountsBottomSheet) target).onAccountAction((UserAccount) payload, dialog, which);
                break;
            }
        }
    }
}
