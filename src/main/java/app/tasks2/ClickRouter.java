/*
 * Dispatches a click to one of several UI actions through a single View.OnClickListener, where the
 * int kind picks the branch and target is cast to the object that branch acts on. Ticket replies
 * and feedback submissions are validated on the UI thread and then handed to
 * FeedbackUtils.executor as tasks that report back through callbacks. Other branches start media
 * streaming, edit a server log-event mask through a dialog, copy a join code, toggle voice
 * transmission, run a task, or dismiss a bottom sheet. Each branch relies on target having the
 * class its kind expects.
 */
package app.tasks2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.VideoCodec;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.FeedbackSubmitTask;
import dk.galbemex.data.FeedbackUpdateTask;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.BannedUsersBottomSheet;
import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerEntryActivity;
import dk.galbemex.gui.ServerPropertiesBottomSheet;
import dk.galbemex.gui.StreamMediaActivity;
import dk.galbemex.gui.TicketDetailActivity;
import dk.galbemex.gui.UserPropBottomSheet;

import app.messaging.ServiceBinding;

import app.listeners.DialogActionListener;
import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.FeedbackCallback;
import app.listeners.MultiChoiceListener2;
import app.listeners.TextMessageTask;
import app.listeners.TicketCallback;
import app.listeners.ViewTranslator;

import app.view.binding.ServerEntryBinding;

import model.LogEventFlag;

import testing.mrido1.gui.R;

/**
 * One instance is built per view and action, so kind and target are fixed for the listener's
 * lifetime.
 */
public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 13:
                TicketDetailActivity activity = (TicketDetailActivity) target;
                // The sending flag makes clicks while a reply is in flight do nothing, and an
                // empty ticketId means there is nothing to reply to.
                if (!activity.sending && !TextUtils.isEmpty(activity.ticketId)) {
                    // A null Editable counts as empty, and trimming means a whitespace-only reply
                    // is never sent.
                    String reply = activity.replyComposer.getText() != null
                            ? activity.replyComposer.getText().toString().trim()
                            : "";
                    if (!TextUtils.isEmpty(reply)) {
                        // The flag is set before the task is queued, so a second tap is rejected
                        // by the check above; nothing in this method clears it again.
                        activity.setSending(true);
                        FeedbackUpdateTask task = new FeedbackUpdateTask(
                                activity.getApplicationContext(), activity.ticketId, reply,
                                new TicketCallback(activity, 2), 0);
                        // The update runs on the shared executor rather than the UI thread, and
                        // its result reaches the activity through the TicketCallback.
                        FeedbackUtils.executor.execute(task);
                    }
                }
                return;
            case 12:
                ((TextMessageTask) target).run();
                return;
            case 11: {
                StreamMediaActivity activity5 = (StreamMediaActivity) target;
                switch (view.getId()) {
                    case R.id.media_file_select_btn: {
                        // From API 33 on, video and audio media permissions are requested
                        // separately. The picker opens only if neither request flag is set and at
                        // least one permission is granted. For example, video granted, audio
                        // denied and no flag set opens the picker.
                        if (Build.VERSION.SDK_INT >= 33) {
                            AppPermission videoPermission = AppPermission.READ_MEDIA_VIDEO;
                            boolean videoGranted = videoPermission.request(activity5, false);
                            AppPermission audioPermission = AppPermission.READ_MEDIA_AUDIO;
                            boolean audioGranted = audioPermission.request(activity5, false);
                            if (videoPermission.requested || audioPermission.requested || !videoGranted && !audioGranted) {
                                break;
                            }
                        } else if (!AppPermission.READ_EXTERNAL_STORAGE.request(activity5, false)) {
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        // The chooser is started with request code 1, which is how this pick is
                        // told apart when the result returns to activity5.
                        activity5.startActivityForResult(Intent.createChooser(intent, "File"), 1);
                        break;
                    }
                    case R.id.media_file_stream_btn: {
                        String path = activity5.mediaFileEdit.getText().toString();
                        if (path.isEmpty()) {
                            break;
                        }
                        VideoCodec codec = new VideoCodec();
                        codec.nCodec = 0;
                        ServiceBinding streamBinding = activity5.serviceBinding;
                        TeamTalkService streamService = streamBinding != null ? streamBinding.getService() : null;
                        // A missing binding, an unbound service and a false return from the start
                        // call all end in the same error toast, and the screen stays open.
                        if (streamService == null || !streamService.ttclient
                                .startStreamingMediaFileToChannel(path, codec)) {
                            Toast.makeText(activity5, R.string.err_stream_media, Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The path is stored under "last_media_file" in the profile prefs named by
                        // prefsName only after streaming has started, and then the screen closes.
                        ClientPrefs.openProfilePrefs(activity5.getBaseContext(), activity5.prefsName).edit()
                                .putString("last_media_file", path).apply();
                        activity5.finish();
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 10:
                ((Runnable) target).run();
                return;
            case 9:
                ServerPropertiesBottomSheet activity2 = (ServerPropertiesBottomSheet) target;
                LogEventFlag[] values = ServerPropertiesBottomSheet.logEvents;
                // The dialog always lists exactly 27 entries, taken from the first 27 elements of
                // logEvents.
                String[] logNames = new String[27];
                boolean[] states = new boolean[27];
                int currentFlags = activity2.logEventMask;
                for (int i = 0; i < 27; i++) {
                    logNames[i] = activity2.getString(values[i].labelRes);
                    // An item starts checked when its flag bit is set in the current mask. For
                    // example, with mask 0b101 a flag of 4 is checked and a flag of 2 is not.
                    states[i] = (values[i].flag & currentFlags) != 0;
                }
                // The one-element array is shared by the choice listener and the OK listener, so
                // toggles edit a working copy. Cancel leaves logEventMask untouched.
                int[] flagsRef = new int[]{currentFlags};
                AlertDialog.Builder builder = new ConfirmDialogBuilder(activity2.requireContext());
                builder.setTitle(R.string.server_prop_log_events);
                builder.setMultiChoiceItems(logNames, states, new MultiChoiceListener2(flagsRef, 0))
                        .setPositiveButton(android.R.string.ok, new DialogActionListener(activity2, 6, flagsRef))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 8: {
                ServerEntryActivity activity6 = (ServerEntryActivity) target;
                ServerEntryBinding entryBinding = activity6.binding;
                // Nothing is copied when the binding is absent or the join code is null or blank.
                if (entryBinding != null && entryBinding.joincodeEdit.getText() != null) {
                    String joinCode = activity6.binding.joincodeEdit.getText().toString().trim();
                    if (!joinCode.isEmpty()) {
                        // "clipboard" is the system service name for ClipboardManager, and a null
                        // result skips the copy silently.
                        ClipboardManager clipboard = (ClipboardManager) activity6.getSystemService("clipboard");
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(activity6.getString(R.string.text_joincode),
                                    joinCode));
                            // Confirmation goes out as an accessibility announcement instead of a
                            // toast.
                            activity6.binding.rootView.announceForAccessibility(activity6.getString(R.string.text_joincode_copied));
                        }
                    }
                }
                return;
            }
            case 7:
                ((MainActivity.ChatSectionFragment) target).sendMessage();
                return;
            case 6:
                MainActivity activity3 = (MainActivity) target;
                ServiceBinding service = activity3.serviceBinding;
                // The toggle does nothing unless the service binding exists and reports itself
                // connected.
                if (service != null && service.connected) {
                    // Voice activation is switched off first, and then transmission is set to the
                    // opposite of its current state. The button is refreshed afterwards to match.
                    if (activity3.getService().isVoiceActivated())
                        activity3.getService().enableVoiceActivation(false);
                    activity3.getService().enableVoiceTransmission(!activity3.getService().isTransmitting());
                    activity3.updateTransmitButton();
                }
                return;
            case 5:
                FeedbackActivity activity4 = (FeedbackActivity) target;
                String subject = activity4.subjectEdit.getText() != null
                        ? activity4.subjectEdit.getText().toString().trim()
                        : "";
                String message = activity4.messageEdit.getText() != null
                        ? activity4.messageEdit.getText().toString().trim()
                        : "";
                String contact = activity4.contactEdit.getText() != null
                        ? activity4.contactEdit.getText().toString().trim()
                        : "";
                // Both fields are checked before returning, so both errors show at once, and a
                // field that is now valid has its old error cleared.
                boolean hasError = false;
                if (TextUtils.isEmpty(subject)) {
                    activity4.subjectLayout.setError(
                            ViewTranslator.getTranslatedFormattedText(
                                    activity4.getResources(), R.string.feedback_validation_required));
                    hasError = true;
                } else {
                    activity4.subjectLayout.setError(null);
                }
                if (TextUtils.isEmpty(message)) {
                    activity4.messageLayout.setError(
                            ViewTranslator.getTranslatedFormattedText(
                                    activity4.getResources(), R.string.feedback_validation_required));
                    hasError = true;
                } else {
                    activity4.messageLayout.setError(null);
                }
                if (hasError)
                    return; // Hata var, gönderme

                String typeStr = activity4.feedbackTypeSpinner.getText() != null
                        ? activity4.feedbackTypeSpinner.getText().toString().trim()
                        : "";
                // The localized spinner label is mapped to a fixed type string, and empty or
                // unrecognized text falls back to "general".
                String type = typeStr.equals(activity4.getString(R.string.feedback_type_request))
                        ? "feature_request"
                        : typeStr.equals(activity4.getString(R.string.feedback_type_bug))
                                ? "bug_report"
                                : "general";

                // The button stays disabled and the progress indicator stays visible while the
                // task runs. Neither is restored in this method.
                activity4.submitButton.setEnabled(false);
                activity4.submitProgress.setVisibility(View.VISIBLE);

                FeedbackSubmitTask submitTask = new FeedbackSubmitTask(
                        activity4.getApplicationContext(), type, subject, message, contact,
                        new FeedbackCallback(activity4, 0), 0);
                FeedbackUtils.executor.execute(submitTask);
                return;
            case 4:
                ((BannedUsersBottomSheet) target).dismiss();
                return;
            // Kind 14, and any kind not matched above, treats target as a UserPropBottomSheet and
            // dismisses it.
            case 14:
            default:
                ((UserPropBottomSheet) target).dismiss();
                return;
        }
    }
}
