/*
 * Turns a click on one of the main activity's dialogs into the action chosen by the code fixed at
 * construction. onClick switches on that code, and every case ends in a return, so no case falls
 * through into the next. Most cases read the activity's client, selected channel, selected user or
 * file list state when the click happens, so that state must be set before the dialog is shown.
 * Two cases build and show a further dialog and hand its controls to other listeners in this
 * package.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;
import dk.galbemex.data.FileListState;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;

import java.util.Collections;

import testing.mrido1.gui.R;
import app.messaging.EffectsProcessor;

/**
 * A single implementation of {@link DialogInterface.OnClickListener} for the main activity's
 * dialogs. The {@link #action} code given at construction selects what a click does.
 *
 * <ul>
 *   <li>{@code 0} — remove the selected channel, showing an error if the request fails.</li>
 *   <li>{@code 1} — pass the confirmation on to the activity.</li>
 *   <li>{@code 2} — run {@code PreferencesActivity.requestBatteryOptimizationExemption}.</li>
 *   <li>{@code 3} — show the echo/reverb dialog, wiring its checkboxes and seek bars to a
 *       {@link VoiceEffectApplier}.</li>
 *   <li>{@code 4} — show the prompt for a new client profile, optionally copying the active
 *       one.</li>
 *   <li>{@code 5} — persist the chosen file sort order, then re-sort and refresh the list.</li>
 *   <li>{@code 6} — ban the selected user from its channel and then kick it from there.</li>
 *   <li>{@code 7} — ban the selected user from the server and then kick it.</li>
 *   <li>{@code 8} — kick the selected user from its channel.</li>
 *   <li>default — kick the selected user from the server.</li>
 * </ul>
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    // The activity whose dialogs this listener serves.
    public final MainActivity activity;
    // The action to run, fixed at construction.
    public final int action;

    /**
     * One instance serves one dialog button; the same activity can create several instances with
     * different codes.
     */
    public MainDialogClickListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // Any code not matched below, including negative ones, reaches the default branch and
        // kicks the selected user.
        switch (this.action) {
            case 0:
                // A result of zero or below is taken as a failed request and only produces a
                // message; nothing else is undone or retried.
                if (this.activity.getClient().doRemoveChannel(this.activity.selectedChannel.nChannelID) <= 0) {
                    ServerListUtils.showMessage(this.activity, this.activity.getString(R.string.err_channel_remove,
                            this.activity.selectedChannel.szName));
                }
                return;
            // The true flag is the only value this listener ever passes to onDialogConfirmed.
            case 1:
                this.activity.onDialogConfirmed(true);
                return;
            case 2:
                PreferencesActivity.requestBatteryOptimizationExemption(this.activity);
                return;
            // The applier is created only after every control has been initialised, so the
            // starting values come from the preferences and not from the listeners.
            case 3:
                final VoiceEffectApplier applier;

                // If a preference has never been saved, the current static values in
                // EffectsProcessor are used as its defaults.
                SharedPreferences pref = ClientPrefs.getGlobalPrefs(this.activity);
                boolean echoEnabled = pref.getBoolean("voice_echo_enabled", EffectsProcessor.stage1Enabled);
                int echoLevel = pref.getInt("voice_echo_level", EffectsProcessor.stage1Amount);
                boolean reverbEnabled = pref.getBoolean("voice_reverb_enabled", EffectsProcessor.stage2Enabled);
                int reverbLevel = pref.getInt("voice_reverb_level", EffectsProcessor.stage2Amount);
                int reverbRoomSize = pref.getInt("voice_reverb_room_size", EffectsProcessor.sizeAmount);

                // The view is inflated without a parent because it is handed to the dialog builder
                // further down.
                View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_echo_reverb, null);

                // Get references to UI elements
                CheckBox chkEcho = view.findViewById(R.id.chk_echo);
                TextView tvEchoLevel = view.findViewById(R.id.tv_echo_level);
                SeekBar sbEchoLevel = view.findViewById(R.id.sb_echo_level);

                CheckBox chkReverb = view.findViewById(R.id.chk_reverb);
                TextView tvReverbLevel = view.findViewById(R.id.tv_reverb_level);
                SeekBar sbReverbLevel = view.findViewById(R.id.sb_reverb_level);

                // Room size controls
                TextView tvReverbRoom = view.findViewById(R.id.tv_reverb_room);
                SeekBar sbReverbRoom = view.findViewById(R.id.sb_reverb_room);

                // Initialize UI
                chkEcho.setChecked(echoEnabled);
                // Stored levels are divided by 5 to become seek bar progress: a level of 50 shows
                // as progress 10, and since the division is integer, 53 also shows as 10.
                sbEchoLevel.setProgress(echoLevel / 5);
                sbEchoLevel.setEnabled(echoEnabled);
                tvEchoLevel.setEnabled(echoEnabled);
                tvEchoLevel.setText(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(), R.string.label_echo_level, echoLevel));
                sbEchoLevel.setContentDescription(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.label_echo_level, echoLevel));

                // The reverb controls are set up the same way as the echo controls, with the same
                // divide-by-5 step.
                chkReverb.setChecked(reverbEnabled);
                sbReverbLevel.setProgress(reverbLevel / 5);
                sbReverbLevel.setEnabled(reverbEnabled);
                tvReverbLevel.setEnabled(reverbEnabled);
                tvReverbLevel.setText(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.label_reverb_level, reverbLevel));
                sbReverbLevel.setContentDescription(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.label_reverb_level, reverbLevel));

                // The room-size controls are enabled by the reverb flag because there is no
                // separate room checkbox.
                sbReverbRoom.setProgress(reverbRoomSize / 5);
                sbReverbRoom.setEnabled(reverbEnabled);
                tvReverbRoom.setEnabled(reverbEnabled);
                tvReverbRoom.setText(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.label_reverb_room, reverbRoomSize));
                sbReverbRoom.setContentDescription(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.label_reverb_room, reverbRoomSize));

                // Setup listeners
                applier = new VoiceEffectApplier(this.activity, chkEcho, sbEchoLevel, chkReverb, sbReverbLevel, sbReverbRoom,
                        pref);

                // The echo checkbox controls only its level bar and label, while the reverb
                // checkbox below also controls the room-size bar and label.
                chkEcho.setOnCheckedChangeListener(new ToggleCheckListener(sbEchoLevel, tvEchoLevel, applier));

                sbEchoLevel.setOnSeekBarChangeListener(new EffectSeekBarListener(this.activity, tvEchoLevel,
                        applier, 0));

                // The reverb checkbox's toggle listener receives all four reverb views, so
                // switching reverb enables or disables level and room size together.
                chkReverb.setOnCheckedChangeListener(new ToggleEnabledListener(sbReverbLevel, tvReverbLevel,
                        sbReverbRoom, tvReverbRoom, applier));

                // Each seek bar listener gets a distinct index, 0 for echo, 1 for reverb and 2 for
                // room size, and the same shared applier.
                sbReverbLevel.setOnSeekBarChangeListener(new EffectSeekBarListener(this.activity, tvReverbLevel,
                        applier, 1));

                sbReverbRoom.setOnSeekBarChangeListener(new EffectSeekBarListener(this.activity, tvReverbRoom,
                        applier, 2));

                AlertDialog.Builder echoReverbDialog = new ConfirmDialogBuilder(this.activity);
                echoReverbDialog.setTitle(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(), R.string.dialog_echo_reverb_title));
                echoReverbDialog.setView(view);
                // OK has no listener of its own, so the dialog does its work only through the
                // control listeners attached above.
                echoReverbDialog.setPositiveButton(android.R.string.ok, null);
                echoReverbDialog.show();

                return;
            case 4:
                // The active profile is read once, both for the checkbox label and as the source
                // that the save listener may copy.
                final ClientProfile activeProfile = ClientPrefs.getActiveProfile(this.activity);
                final EditText nameInput = new EditText(this.activity);
                nameInput.setHint(R.string.client_profile_name_hint);
                nameInput.setSingleLine(true);

                final CheckBox copyCurrent = new CheckBox(this.activity);
                copyCurrent.setText(ViewTranslator.getTranslatedFormattedText(
                        this.activity.getResources(),
                        R.string.client_profile_copy_current,
                        activeProfile.name));
                // Copying the active profile is preselected, so the user has to clear the box to
                // start from a blank profile.
                copyCurrent.setChecked(true);

                final LinearLayout layout = new LinearLayout(this.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Converts 16 dp to pixels and truncates the result: a density of 2.0 gives 32
                // pixels and 1.5 gives 24.
                final int pad = (int) (16 * this.activity.getResources().getDisplayMetrics().density);
                // The bottom padding is left at zero.
                layout.setPadding(pad, pad, pad, 0);
                layout.addView(nameInput);
                layout.addView(copyCurrent);

                new ConfirmDialogBuilder(this.activity)
                        .setTitle(ViewTranslator.getTranslatedFormattedText(
                                this.activity.getResources(),
                                R.string.client_profile_new))
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok, new SaveProfileClickListener(this.activity, nameInput,
                                activeProfile, copyCurrent, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

                return;
            case 5:
                // Apply the newly chosen sort order.
                FileListState fileSelf = this.activity.fileListState;
                // Here i is the index of the clicked item, used directly as the sort order;
                // choosing the current order skips saving and re-sorting.
                if (fileSelf.sortOrder != i) {
                    fileSelf.sortOrder = i;
                    // The order is saved in the global preferences before the list is sorted, so
                    // the choice persists even if the refresh later fails.
                    ClientPrefs.getGlobalPrefs(fileSelf.context).edit().putInt("files_sort_order", i).apply();
                    // The file list state is also the comparator, so it sorts by the sortOrder
                    // value assigned just above.
                    Collections.sort(fileSelf.files, fileSelf);
                    fileSelf.refresh();
                }
                // The dialog is dismissed whether or not the order changed.
                dialogInterface.dismiss();
                return;
            case 6:
                // The ban is requested before the kick, and both calls use the selected user's
                // channel; their return values are ignored.
                this.activity.getClient().doBanUser(this.activity.selectedUser.nUserID, this.activity.selectedUser.nChannelID);
                this.activity.getClient().doKickUser(this.activity.selectedUser.nUserID, this.activity.selectedUser.nChannelID);
                return;
            case 7:
                // Same ban-then-kick order as the channel case, but with 0 passed as the channel
                // id.
                this.activity.getClient().doBanUser(this.activity.selectedUser.nUserID, 0);
                this.activity.getClient().doKickUser(this.activity.selectedUser.nUserID, 0);
                return;
            case 8:
                // A kick without a ban, limited to the user's own channel.
                this.activity.getClient().doKickUser(this.activity.selectedUser.nUserID, this.activity.selectedUser.nChannelID);
                return;
            default:
                // Passes 0 as the channel id, like the server ban above, and sends no ban.
                this.activity.getClient().doKickUser(this.activity.selectedUser.nUserID, 0);
                return;
        }
    }
}
