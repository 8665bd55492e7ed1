/*
 * Lets the user choose a media file and stream it through the bound service. The path field starts
 * with the profile's stored last_media_file, and both buttons share one ClickRouter. A file picked
 * under request code 1 comes back through onActivityResult, which writes a usable path into the
 * field. The service is bound in onStart under the profile id and unbound in onStop.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.EditText;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.databinding.ActivityStreamMediaBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.listeners.ServerListUtils;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks2.ClickRouter;
import app.ui.BaseActivity;
import testing.mrido1.gui.R;

/**
 * Streams a media file to the user's channel: the file's path (the last one streamed to begin
 * with), a button that picks a file and one that starts the stream (ClickRouter 11).
 */
public class StreamMediaActivity extends BaseActivity implements ServiceCallback {
    public ActivityStreamMediaBinding binding;
    public EditText mediaFileEdit;
    public ServiceBinding serviceBinding;
    /** The client profile whose settings keep the last media file. */
    public String prefsName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStreamMediaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The profile id from the intent names both the settings read below and the service
        // binding in onStart.
        prefsName = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        mediaFileEdit = binding.filePathTxt;
        // Empty when nothing has been stored yet.
        mediaFileEdit.setText(ClientPrefs.openProfilePrefs(this, prefsName).getString("last_media_file", ""));
        ClickRouter router = new ClickRouter(11, this);
        binding.mediaFileSelectBtn.setOnClickListener(router);
        binding.mediaFileStreamBtn.setOnClickListener(router);
        serviceBinding = new ServiceBinding(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAppService(serviceBinding, prefsName);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindAppService(serviceBinding);
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
    }

    /** The picked file (request 1): its path, or a copy in the cache when it has no path of its own. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result without a URI.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // A file: URI already holds a filesystem path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            mediaFileEdit.setText(uri.getPath());
            return;
        }
        // Fallback name for when the provider query fails or lacks DISPLAY_NAME. The index check
        // avoids calling getString with -1.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception ignored) {
            // The last path segment names the copy.
        }
        File dir = new File(getCacheDir(), "media");
        // getName keeps only the last part of the name, so a name with slashes still lands inside
        // cache/media. A null name becomes "media". A later pick with the same name overwrites the
        // earlier copy.
        File copy = new File(dir, new File(name != null ? name : "media").getName());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(copy)) {
                // Copies in 32 KiB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[32768];
                int read;
                while (in != null && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            mediaFileEdit.setText(copy.getAbsolutePath());
        } catch (Exception e) {
            ServerListUtils.showMessage(this, R.string.err_file_write);
        }
    }
}
