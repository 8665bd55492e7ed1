/*
 * Routes clicks from many screens through one listener, where kind picks the body and decides how
 * target and payload are cast. A kind paired with the wrong object types throws ClassCastException
 * at click time. Any kind that no case matches falls to the default body, which copies an IP
 * address. Most bodies forward the click to a static handler or an activity method, and
 * adapter-based ones then call notifyDataSetChanged so the rows redraw with the new selection.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dk.galbemex.BannedUser;
import dk.galbemex.data.FeedbackManager;
import dk.galbemex.data.IdItemEntry;
import dk.galbemex.data.ItemEntry;
import dk.galbemex.data.TitledItem;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.BannedUsersBottomSheet;
import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.RecordingFilesBottomSheet;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SoundDeviceAdapter;
import dk.galbemex.gui.SoundEventsAdapter;
import dk.galbemex.gui.SoundModeAdapter;
import dk.galbemex.gui.SoundSystemAdapter;
import dk.galbemex.gui.TicketDetailActivity;
import dk.galbemex.gui.UserAccountEditorActivity;
import dk.galbemex.gui.UserPropBottomSheet;

import java.io.File;

import testing.mrido1.gui.R;

/**
 * Click listener that runs one of several bodies, chosen by {@code kind}.
 */
public final class ClickListener
        implements View.OnClickListener {

    /** Selects which body this instance runs. */
    public final int kind;
    /**
     * Object the chosen body acts on, such as an adapter, activity, view holder or sheet; its type
     * depends on kind.
     */
    public final Object target;
    /**
     * Item tied to the clicked row, such as a ban, feedback entry, file, server or string; its
     * type depends on kind.
     */
    public final Object payload;

    public ClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:  onBannedUserClicked((BannedUsersAdapter) target, (BannedUser) payload); return;
            case 1:  openTicket((FeedbackVoiceAdapter) target, (FeedbackManager.FeedbackItem) payload); return;
            case 2:  toggleSpeaker((MainActivity) target, (TextView) payload, v); return;
            case 4:  applySoundTheme((SoundEventsAdapter) target, (String) payload); return;
            case 5:  selectSoundSystem((SoundSystemAdapter) target, (ItemEntry) payload); return;
            case 6:  selectSoundDevice((SoundDeviceAdapter) target, (IdItemEntry) payload); return;
            case 7:  selectSoundMode((SoundModeAdapter) target, (TitledItem) payload); return;
            case 8:  playRecording((MultiListAdapter) target, (File) payload); return;
            case 9:  showServer((ServerViewHolder) target, (ServerEntry) payload); return;
            case 10: ((UserAccountEditorActivity) target).handleRemoveOpChannel((String) payload, v); return;
            case 11: copyIpAddress((UserPropBottomSheet) target, (String) payload, v); return;
            default: copyIpAddressFromSheet((UserPropBottomSheet) target, (String) payload, v); return;
        }
    }

    private static void onBannedUserClicked(BannedUsersAdapter adapter, BannedUser ban) {
        BannedUsersBottomSheet.confirmUnban((BannedUsersBottomSheet) adapter.sheet, ban);
    }

    private static void openTicket(FeedbackVoiceAdapter adapter, FeedbackManager.FeedbackItem feedback) {
        // The adapter's activity is cast to FeedbackActivity and used as the context that launches
        // the ticket screen.
        Context context = (FeedbackActivity) adapter.activity;
        Intent intent = new Intent(context, TicketDetailActivity.class);
        // The six feedback fields travel as extras under plain string keys, so whatever reads them
        // must use the same literals.
        intent.putExtra("ticket_id", feedback.ticketId);
        intent.putExtra("subject", feedback.subject);
        intent.putExtra("message", feedback.message);
        intent.putExtra("type", feedback.type);
        intent.putExtra("status", feedback.status);
        intent.putExtra("created_at", feedback.createdAt);
        context.startActivity(intent);
    }

    private static void toggleSpeaker(MainActivity activity, TextView speakerVolumeLabel, View view) {
        // Nothing happens until the service binding exists and reports connected, because every
        // later step goes through the service.
        if (activity.serviceBinding == null || !activity.serviceBinding.connected) return;

        boolean isSpeakerOn = activity.getService().isSpeakerOn();
        activity.getService().setSpeakerOn(!isSpeakerOn);

        // The state is read back after it is set, so the button, label and sound follow what the
        // service reports rather than the requested value.
        boolean newSpeakerState = activity.getService().isSpeakerOn();

        activity.updateSpeakerButton((ImageButton) view);

        // With the speaker off and a client present, the label shows the current output volume as
        // a percent; with the speaker on, or no client, it shows 0%.
        int volume = (newSpeakerState == false && activity.getClient() != null)
                     ? ServerListUtils.volumeToPercent(activity.getClient().getSoundOutputVolume())
                     : 0;

        speakerVolumeLabel.setText(volume + "%");
        speakerVolumeLabel.setContentDescription(
                ViewTranslator.getTranslatedFormattedText(activity.getResources(),
                        R.string.speaker_volume_description, speakerVolumeLabel.getText()));

        // Plays one of two sound ids, chosen by the new speaker state.
        activity.playSound(activity.soundIds.get(newSpeakerState ? 21 : 22));
    }

    private static void applySoundTheme(SoundEventsAdapter adapter, String code) {
        PreferencesActivity.SoundEventsPreferenceFragment.applySoundTheme(adapter.fragment, code);
        adapter.notifyDataSetChanged();
    }

    private static void selectSoundSystem(SoundSystemAdapter adapter, ItemEntry item) {
        PreferencesActivity.SoundSystemPreferenceFragment.onInputDeviceSelected(adapter.fragment, item.key);
        adapter.notifyDataSetChanged();
    }

    private static void selectSoundDevice(SoundDeviceAdapter adapter, IdItemEntry item) {
        PreferencesActivity.SoundSystemPreferenceFragment.onCaptureModeSelected(
                (PreferencesActivity.SoundSystemPreferenceFragment) adapter.primarySelector.fragment, item);
        adapter.notifyDataSetChanged();
    }

    private static void selectSoundMode(SoundModeAdapter adapter, TitledItem item) {
        PreferencesActivity.SoundSystemPreferenceFragment.onScreenShareModeSelected(
                (PreferencesActivity.SoundSystemPreferenceFragment) adapter.primarySelector.fragment, item);
        adapter.notifyDataSetChanged();
    }

    private static void playRecording(MultiListAdapter adapterCls, File file) {
        ((RecordingFilesBottomSheet)adapterCls.data).play(file);
    }

    private static void showServer(ServerViewHolder holder, ServerEntry server) {
        ServerListActivity activity = holder.adapter.activity;
        // currentEntry is set first, so it already holds the converted entry when showServer runs.
        activity.currentEntry = ServerListActivity.toListEntry(server);
        activity.showServer(server);
    }

    private static void copyIpAddress(UserPropBottomSheet userPropSheet, String clientIPAddr, View view) {
        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText(userPropSheet.getString(R.string.btn_copy_ip), clientIPAddr);
            cm.setPrimaryClip(clip);

            // Below Android 13 (TIRAMISU) a toast confirms the copy, since from that version the
            // system shows its own clipboard notice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(view.getContext(), R.string.text_ip_copied, Toast.LENGTH_SHORT).show();
            }
            // The spoken announcement is made on every version, so screen reader users hear the
            // confirmation either way.
            view.announceForAccessibility(userPropSheet.getString(R.string.text_ip_copied));
        }
    }

    /**
     * Runs the same steps as copyIpAddress: nothing happens if no clipboard service is returned.
     */
    private static void copyIpAddressFromSheet(UserPropBottomSheet userPropBottomSheet, String clientIPAddr, View view) {
        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText(userPropBottomSheet.getString(R.string.btn_copy_ip), clientIPAddr);
            cm.setPrimaryClip(clip);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(view.getContext(), R.string.text_ip_copied, Toast.LENGTH_SHORT).show();
            }
            view.announceForAccessibility(userPropBottomSheet.getString(R.string.text_ip_copied));
        }
    }
}
