/*
 * Handles the buttons of ConversationRecordingBottomSheet, one mode per button. Mode 0 opens the
 * folder picker, and mode 1 removes the saved recording folder from the profile's preferences.
 * Mode 2 starts or stops recording for the sheet's profile through the bound TeamTalkService. Any
 * other mode opens RecordingFilesBottomSheet for the profile. Mode 2 runs its task through
 * runOnSession and reads the outcome from a one-element boolean array that the task fills, and the
 * toast it shows depends on that flag.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.ConversationRecordingBottomSheet;
import dk.galbemex.gui.RecordingFilesBottomSheet;

import java.io.File;

import testing.mrido1.gui.R;
import app.messaging.BackgroundActionTask;
import app.messaging.ServerSession;
import app.messaging.ServiceBinding;
import app.messaging.ServiceFlagTask;

public final class RecordingClickListener implements View.OnClickListener {
    public final int mode;
    public final ConversationRecordingBottomSheet sheet;

    public RecordingClickListener(ConversationRecordingBottomSheet sheet, int mode) {
        this.mode = mode;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ConversationRecordingBottomSheet selectedTab = sheet;
                selectedTab.pickerLauncher.launch(null);
                return;
            case 1: {
                ConversationRecordingBottomSheet resetFolderButton = sheet;
                // Removes both the URI and the path form of the saved folder in one edit, then
                // confirms with a toast.
                ClientPrefs.openProfilePrefs(resetFolderButton.requireContext(), resetFolderButton.profileId).edit()
                        .remove("conversation_recording_folder_uri")
                        .remove("conversation_recording_folder_path").apply();
                Toast.makeText(resetFolderButton.requireContext(), R.string.recording_folder_reset, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                ConversationRecordingBottomSheet toggleButton = sheet;
                // The service is reached only through the sheet's binding. With no binding or no
                // service, the click does nothing, not even a status update.
                ServiceBinding serviceConnection = toggleButton.serviceConnection;
                TeamTalkService service;
                if (serviceConnection != null) {
                    service = serviceConnection.getService();
                } else {
                    service = null;
                }
                if (service != null) {
                    // If the session's recording flag is set, ServiceFlagTask runs with code 2.
                    // The stopped toast shows only if the task set result to true.
                    if (service.getSession(toggleButton.profileId).recording) {
                        String string = toggleButton.profileId;
                        boolean[] result = new boolean[1];
                        service.runOnSession(string, new ServiceFlagTask(service, result, 2));
                        if (result[0]) {
                            Toast.makeText(toggleButton.requireContext(), R.string.recording_stopped, Toast.LENGTH_SHORT).show();
                        }
                    } else if (toggleButton.saveSettings(true)) {
                        String profileId = toggleButton.profileId;
                        ServerSession serverSession = service.getSession(profileId);
                        boolean[] result = new boolean[1];
                        service.runOnSession(profileId, new BackgroundActionTask(service, profileId, serverSession, result, 0));
                        // result[0] is read as soon as runOnSession returns.
                        if (result[0]) {
                            String string = service.getSession(toggleButton.profileId).nickname;
                            // The started toast names only the last path segment of the session's
                            // nickname field, e.g. "/a/b/rec.wav" gives "rec.wav". A null value
                            // gives an empty name.
                            String fileName = string != null ? new File(string).getName() : "";
                            Toast toast = Toast.makeText(toggleButton.requireContext(), toggleButton.getString(R.string.recording_started, fileName), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast.makeText(toggleButton.requireContext(), R.string.recording_start_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after either branch whenever a service exists.
                    toggleButton.updateStatus();
                }
                return;
            }
            default:
                ConversationRecordingBottomSheet conversationRecordingBottomSheet = sheet;
                String str = conversationRecordingBottomSheet.profileId;
                RecordingFilesBottomSheet recordingFilesBottomSheet = new RecordingFilesBottomSheet();
                // Without a profile ID, the files sheet gets no arguments at all.
                if (str != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("profile_id", str);
                    recordingFilesBottomSheet.setArguments(bundle);
                }
                recordingFilesBottomSheet.show(conversationRecordingBottomSheet.getParentFragmentManager(), "recording_files");
                return;
        }
    }
}
