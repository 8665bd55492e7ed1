/*
 * Lets the user choose how a profile's conversations are recorded and start or stop recording.
 * onViewCreated wires four check boxes to one shared check listener, the format spinner to a
 * selection listener, and four buttons to RecordingClickListener with codes 0 to 3, while a
 * document-tree picker is registered when the sheet is constructed. onStart binds TeamTalkService.
 * onServiceConnected copies the stored mode, stream and format values from the profile preferences
 * into the controls with updatingSettings raised, then updateStatus shows whether the profile
 * session is recording. saveSettings packs the controls back into bit masks and stores them,
 * refusing when no mode or no stream is chosen.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

import java.io.File;

import app.accessibility.AccessibilityHelper;

import testing.mrido1.gui.R;

import app.listeners.RecordingClickListener;
import app.listeners.ViewTranslator;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks2.RecordingResultHandler;
import app.selection.SpinnerSelectionListener;
import app.toggles.RecordingCheckListener;

public class ConversationRecordingBottomSheet
    extends BottomSheetDialogFragment
    implements ServiceCallback {

    public String profileId;
    public ServiceBinding serviceConnection;
    /**
     * Raised only while onServiceConnected copies stored values into the controls, and lowered
     * before updateStatus runs.
     */
    public boolean updatingSettings;
    public CheckBox singleFileCheckBox;
    public CheckBox separateFilesCheckBox;
    public CheckBox voiceStreamCheckBox;
    public CheckBox mediaFileStreamCheckBox;
    public Spinner formatSpinner;
    public TextView statusView;
    public Button toggleButton;
    /**
     * Registered in a field initializer, during construction, which is before the fragment is
     * created as registerForActivityResult requires; the picked tree goes to
     * RecordingResultHandler with code 5.
     */
    public final ActivityResultLauncher pickerLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocumentTree(),
        new RecordingResultHandler(5, this));
    private boolean serviceBound;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the profile id stays null, and that null is passed on to the binding
        // and the preferences lookup.
        profileId = getArguments() != null
            ? getArguments().getString("profile_id") : null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_conversation_recording,
                                container, false);
    }

    @Override
    public final void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        singleFileCheckBox = view.findViewById(R.id.recording_single_file);
        separateFilesCheckBox = view.findViewById(R.id.recording_separate_files);
        voiceStreamCheckBox = view.findViewById(R.id.recording_voice_stream);
        mediaFileStreamCheckBox = view.findViewById(R.id.recording_media_file_stream);
        formatSpinner = view.findViewById(R.id.recording_format);
        statusView = view.findViewById(R.id.recording_status);
        toggleButton = view.findViewById(R.id.recording_toggle);
        ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.conversation_recording_formats,
            android.R.layout.simple_spinner_item);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);
        // One listener instance serves all four check boxes, so it receives the changed box with
        // each call.
        RecordingCheckListener checkListener = new RecordingCheckListener(1, this);
        singleFileCheckBox.setOnCheckedChangeListener(checkListener);
        separateFilesCheckBox.setOnCheckedChangeListener(checkListener);
        voiceStreamCheckBox.setOnCheckedChangeListener(checkListener);
        mediaFileStreamCheckBox.setOnCheckedChangeListener(checkListener);
        formatSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(3, this));

        view.findViewById(R.id.recording_browse).setOnClickListener(new RecordingClickListener(this, 0));
        view.findViewById(R.id.recording_reset_location).setOnClickListener(new RecordingClickListener(this, 1));
        toggleButton.setOnClickListener(new RecordingClickListener(this, 2));
        view.findViewById(R.id.recording_manage).setOnClickListener(new RecordingClickListener(this, 3));

        // Created after the views exist; onStart, which follows onViewCreated, checks it for null
        // before binding.
        serviceConnection = new ServiceBinding(this);
        serviceConnection.setUserName(profileId);
        AccessibilityHelper.setPaneTitle(view,
                                        getString(R.string.record_conversation_title));
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (serviceConnection != null && !serviceConnection.connected) {
            Intent intent = new Intent(requireContext().getApplicationContext(),
                                       TeamTalkService.class);
            ClientPrefs.putProfileId(intent, profileId);
            requireContext().bindService(intent, serviceConnection,
                                         Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    @Override
    public final void onDestroyView() {
        // The binding is released with the view, and only if onStart made it; the flag is cleared
        // so a later call does not unbind twice.
        if (serviceBound && serviceConnection != null) {
            requireContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroyView();
    }

    @Override
    public final void onServiceConnected(TeamTalkService service) {
        // The flag stays raised across the setChecked calls below, which fire the shared check
        // listener whenever a box changes state.
        updatingSettings = true;
        SharedPreferences prefs = ClientPrefs.openProfilePrefs(
            requireContext(), profileId);
        // When nothing is stored yet, the defaults are mode 1 (single file), streams 1 (voice) and
        // format 2.
        int mode = prefs.getInt("conversation_recording_mode",
                                1);
        int streams = prefs.getInt("conversation_recording_stream_types",
                                   1);
        int format = prefs.getInt("conversation_recording_format",
                                  2);
        // The bits match saveSettings: mode 3 checks both file boxes, and streams 5 checks both
        // the voice and the media-file boxes.
        singleFileCheckBox.setChecked((mode & 1) != 0);
        separateFilesCheckBox.setChecked((mode & 2) != 0);
        voiceStreamCheckBox.setChecked((streams & 1) != 0);
        mediaFileStreamCheckBox.setChecked((streams & 4) != 0);
        // Only a stored 1 selects the second spinner entry, while 2 or any other value selects the
        // first; saveSettings maps these back to 1 and 2.
        formatSpinner.setSelection(format == 1 ? 1 : 0);
        updatingSettings = false;
        updateStatus();
    }

    @Override
    public final void onServiceDisconnected(TeamTalkService service) {
        // updateStatus reads getResources, which needs an attached fragment, so it is skipped once
        // the sheet is detached.
        if (getContext() != null) {
            updateStatus();
        }
    }

    /**
     * Returns false without saving when either mask is 0, for example with both file boxes
     * unchecked; showToast only controls the message, and the toast also needs an attached
     * context.
     */
    public final boolean saveSettings(boolean showToast) {
        // mode bits: 1 = single file, 2 = separate files
        int mode = 0;
        if (singleFileCheckBox.isChecked()) {
            mode |= 1;
        }
        if (separateFilesCheckBox.isChecked()) {
            mode |= 2;
        }
        // stream bits: 1 = voice, 4 = media file
        int streams = 0;
        if (voiceStreamCheckBox.isChecked()) {
            streams |= 1;
        }
        if (mediaFileStreamCheckBox.isChecked()) {
            streams |= 4;
        }
        if (mode == 0 || streams == 0) {
            if (showToast && getContext() != null) {
                Toast.makeText(requireContext(), R.string.recording_settings_incomplete, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // Spinner position 1 is stored as 1, and any other position, including none selected, is
        // stored as 2.
        int format = formatSpinner.getSelectedItemPosition() == 1
            ? 1
            : 2;
        // apply() writes in the background, so a true result means the values were handed to the
        // preferences, not that they are on disk.
        ClientPrefs.openProfilePrefs(requireContext(), profileId)
            .edit()
            .putInt("conversation_recording_mode", mode)
            .putInt("conversation_recording_stream_types", streams)
            .putInt("conversation_recording_format", format)
            .apply();
        return true;
    }

    public final void updateStatus() {
        TeamTalkService service = serviceConnection != null
            ? serviceConnection.getService() : null;
        // Recording counts as active only with a bound service whose session for this profile has
        // its recording flag set.
        boolean active = service != null
            && service.getProfileSession(profileId).recording;
        // Without a service the toggle is disabled, so it cannot be pressed before the binding
        // completes.
        toggleButton.setEnabled(service != null);
        toggleButton.setText(active
            ? R.string.action_stop_recording
            : R.string.action_start_recording);
        if (active) {
            // Only the last path segment of the session's nickname value is shown, so a value such
            // as "rec/a.wav" shows "a.wav"; null gives an empty name.
            String file = service.getProfileSession(profileId).nickname;
            String name = file != null ? new File(file).getName() : "";
            statusView.setText(ViewTranslator.getTranslatedFormattedText(getResources(),
                R.string.recording_started, name));
        } else {
            statusView.setText(ViewTranslator.getTranslatedFormattedText(getResources(),
                R.string.recording_not_started));
        }
    }
}
