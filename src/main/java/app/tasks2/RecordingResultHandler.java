package app.tasks2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.ConversationRecordingBottomSheet;

import java.io.File;

import testing.mrido1.gui.R;

/**
 * The folder picked for conversation recordings (ConversationRecordingBottomSheet, kind 5): the
 * profile keeps its address and, for a folder on the shared storage, its path, where the
 * recordings then go (RecordingStorage). A cancelled pick changes nothing.
 */
public final class RecordingResultHandler implements ActivityResultCallback<Uri> {
    public final int kind;
    public final ConversationRecordingBottomSheet sheet;

    public RecordingResultHandler(int kind, ConversationRecordingBottomSheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public void onActivityResult(Uri uri) {
        if (uri == null) {
            return;
        }
        // A folder of the shared storage has the document id "primary:<path>".
        String documentId = DocumentsContract.getTreeDocumentId(uri);
        String path = documentId.startsWith("primary:")
                ? new File(Environment.getExternalStorageDirectory(), documentId.substring(8)).getAbsolutePath() : null;
        SharedPreferences.Editor editor = ClientPrefs.openProfilePrefs(sheet.requireContext(), sheet.profileId).edit()
                .putString("conversation_recording_folder_uri", uri.toString());
        if (path != null) {
            editor.putString("conversation_recording_folder_path", path);
        } else {
            editor.remove("conversation_recording_folder_path");
        }
        editor.apply();
        Toast.makeText(sheet.requireContext(), sheet.getString(R.string.recording_folder_set,
                path != null ? path : uri.toString()), Toast.LENGTH_SHORT).show();
    }
}
