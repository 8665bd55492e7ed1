/*
 * Lists audio recordings in a bottom sheet and lets the user play, share or delete them. onCreate
 * reads the profile id from the arguments, and it picks the primary directory. loadRecordings
 * merges that directory with a legacy recordings folder into the recordings list, sorts it and
 * refreshes the adapter and empty view. The player field holds at most one MediaPlayer. play
 * releases the old one before building a new one, and stopPlayback, also called from
 * onDestroyView, releases it and clears currentFile.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DialogActionListener;
import androidx.appcompat.app.AlertDialog;
import app.listeners.ConfirmDialogBuilder;
import app.listeners.FileLastModifiedKey;
import app.listeners.MultiListAdapter;
import app.listeners.PlaybackErrorListener;
import app.listeners.RecordingPlayListener;
import app.listeners.ViewTranslator;
import app.messaging.PlaybackCompletionListener;
import app.util.RecordingStorage;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.data.ThemeFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import androidx.core.view.ViewCompat;

import testing.mrido1.gui.R;

public class RecordingFilesBottomSheet extends BottomSheetDialogFragment {
    /**
     * Final and filled in place; loadRecordings clears it first, so repeated loads never pile up
     * entries.
     */
    public final ArrayList<File> recordings = new ArrayList<>();

    public MultiListAdapter recordingsAdapter;
    public TextView emptyView;
    public MediaPlayer player;
    public File currentFile;
    public String profileId;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        // With no arguments bundle or no profile_id key, profileId stays null and is passed as-is
        // to RecordingStorage.
        profileId =
            (getArguments() != null) ? getArguments().getString("profile_id") : null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.bottom_sheet_recording_files, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        RecyclerView list = view.findViewById(R.id.recording_files_list);
        list.setTag("translation_user_content");
        emptyView = view.findViewById(R.id.recording_files_empty);

        recordingsAdapter = new MultiListAdapter(0, this);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(recordingsAdapter);
        // The load comes after the adapter is attached, so the notify and empty-view update at its
        // end reach live views.
        loadRecordings();
        
        // Apply the sheet title to the root view for accessibility
        ViewCompat.setAccessibilityPaneTitle(view, getString(R.string.recording_manage_title));
    }

    @Override
    public final void onDestroyView() {
        // The player is released along with the view, and currentFile is cleared before super
        // tears the view down.
        stopPlayback();
        super.onDestroyView();
    }

    public final void loadRecordings() {
        recordings.clear();

        File primaryDirectory = RecordingStorage.getRecordingsDirectory(requireContext(), profileId);
        // listFiles returns null when the directory is missing or cannot be read, which leaves the
        // list empty rather than throwing.
        File[] primaryFiles = primaryDirectory.listFiles(new ThemeFileFilter(2));
        if (primaryFiles != null) {
            recordings.addAll(Arrays.asList(primaryFiles));
        }

        Context context = requireContext();
        // The legacy location is a "recordings" folder in external Music storage, or in internal
        // files when external storage is unavailable.
        File legacyExternalDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File legacyDirectory = null;
        if (legacyExternalDirectory != null) {
            legacyDirectory = new File(legacyExternalDirectory, "recordings");
        } else {
            legacyDirectory = new File(context.getFilesDir(), "recordings");
        }
        
        // File.equals compares paths, so when the primary and legacy folders are the same one it
        // is listed only once.
        if (!primaryDirectory.equals(legacyDirectory)) {
            File[] legacyFiles = legacyDirectory.listFiles(new ThemeFileFilter(3));
            if (legacyFiles != null) {
                for (File f : legacyFiles) {
                    // contains also compares by path, so a file already taken from the primary
                    // folder is not added twice.
                    if (!recordings.contains(f)) {
                        recordings.add(f);
                    }
                }
            }
        }

        // The list is sorted descending by the FileLastModifiedKey value, so keys 200, 50 and 120
        // come out as 200, 120, 50.
        Collections.sort(recordings, Comparator.comparingLong(new FileLastModifiedKey()).reversed());

        if (recordingsAdapter != null) {
            recordingsAdapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public final void play(File file) {
        // Any earlier player is released first, so starting a new file always cuts off the
        // previous one.
        stopPlayback();
        try {
            player = new MediaPlayer();
            player.setDataSource(requireContext(), Uri.fromFile(file));
            player.setOnPreparedListener(new RecordingPlayListener(this, file));
            player.setOnCompletionListener(new PlaybackCompletionListener(2, this));
            player.setOnErrorListener(new PlaybackErrorListener(this));
            // prepareAsync returns at once and the prepared listener takes over from there, so the
            // toast appears before any audio plays.
            player.prepareAsync();
            Toast.makeText(requireContext(), getString(R.string.recording_playing, file.getName()), Toast.LENGTH_SHORT).show();
        } catch (IOException | IllegalArgumentException exc) {
            stopPlayback();
            Toast.makeText(requireContext(), R.string.recording_play_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final void stopPlayback() {
        // The adapter is redrawn only if a file was marked current, so stopping when nothing was
        // playing costs no refresh.
        boolean hadFile = currentFile != null;
        currentFile = null;

        if (player != null) {
            player.release();
            player = null;
        }

        if (hadFile && recordingsAdapter != null) {
            recordingsAdapter.notifyDataSetChanged();
        }
    }

    public final void shareRecording(File file) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        // The type comes from the extension alone: "a.ogg" is shared as audio/ogg and any other
        // name as audio/wav. The read flag lets the receiving app open the content URI.
        Intent intent = new Intent(Intent.ACTION_SEND)
            .setType(file.getName().endsWith(".ogg") ? "audio/ogg" : "audio/wav")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.recording_share_title)));
    }

    public final void confirmDelete(File file) {
        // Cancel only dismisses the dialog. Delete hands the file to DialogActionListener with
        // selector 4.
        AlertDialog.Builder builder = new ConfirmDialogBuilder(requireContext());
        builder.setTitle(R.string.recording_delete_title);
        builder.setMessage(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.recording_delete_message, file.getName()))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.recording_action_delete, new DialogActionListener(this, 4, file))
            .show();
    }

}
