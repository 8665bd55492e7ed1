package app.util;

import android.content.Context;
import android.os.Environment;

import dk.galbemex.data.ClientPrefs;

import java.io.File;

/** Where a profile's conversation recordings go. */
public final class RecordingStorage {
    private RecordingStorage() {
    }

    /**
     * The folder the profile chose ("conversation_recording_folder_path"), else the profile's own
     * folder under "recordings" in the app's music files (the app's files when there is no
     * external storage).
     */
    public static File getRecordingsDirectory(Context context, String profileId) {
        String path = ClientPrefs.openProfilePrefs(context, profileId).getString("conversation_recording_folder_path", "");
        if (!path.isEmpty()) {
            return new File(path);
        }
        File music = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File recordings = new File(music != null ? music : context.getFilesDir(), "recordings");
        return profileId != null ? new File(recordings, profileId) : recordings;
    }
}
