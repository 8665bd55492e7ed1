/*
 * Copies a picked content Uri into a private cache folder on a background thread, then on the UI
 * thread checks the result and asks the client to send the file to a channel. doInBackground
 * resolves a display name, sanitizes it and streams the bytes into channel_uploads, returning the
 * copy's absolute path or null. onPostExecute takes that path, chooses the target channel, checks
 * quota and duplicate names, and calls doSendFile. The cache copy is deleted on every path except
 * a started upload, and only the first Uri passed to execute is used.
 */
package app.listeners;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.widget.Toast;

import dk.galbemex.Channel;
import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.gui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import testing.mrido1.gui.R;

public final class FileUploadTask extends AsyncTask<Uri, Void, String> {

    public final MainActivity activity;

    public FileUploadTask(final MainActivity activity) {
        this.activity = activity;
    }

    /*
     * Copies the picked content into the cache and returns the copy's path, or null on failure.
     */
    @Override
    public final String doInBackground(final Uri... uris) {
        final MainActivity activity = this.activity;

        // Null or empty arguments yield null, which onPostExecute reports as a failed upload with
        // an empty name.
        if (uris == null || uris.length == 0 || uris[0] == null) {
            return null;
        }
        final Uri uri = uris[0];
        // Resolve the display name, falling back to the last path segment.
        String fileName = null;
        // A query failure or a missing DISPLAY_NAME column leaves fileName null instead of
        // aborting, and the copy still proceeds under a fallback name.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                fileName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
            } else {
                fileName = null;
            }
        } catch (final Exception ignored) {
            // Keep whatever name was read; the fallback below covers the rest.
        }
        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = uri.getLastPathSegment();
        }

        // Keep only the base name and replace characters that are invalid in file names.
        String safeName = "upload_file";
        if (fileName != null && !fileName.trim().isEmpty()) {
            // Backslashes become slashes so File.getName also strips Windows-style folders; for
            // example C:\docs\a:b.txt becomes C:/docs/a:b.txt, then a:b.txt, then a_b.txt.
            String baseName = new File(fileName.trim().replace('\\', '/')).getName()
                    .replaceAll("[\\\\/:*?\"<>|]", "_").trim();
            // Names that end up empty, "." or ".." would point at the folder itself or its parent,
            // so they fall back to upload_file.
            if (!baseName.isEmpty() && !baseName.equals(".") && !baseName.equals("..")) {
                safeName = baseName;
            }
        }
        fileName = safeName;
        File cacheDir = new File(activity.getCacheDir(), "channel_uploads");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        // Uploads with the same sanitized name share one cache path, so an earlier copy is removed
        // before the new one is created.
        File cacheFile = new File(cacheDir, fileName);
        try {
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            if (!cacheFile.createNewFile()) {
                return null;
            }
            cacheFile.deleteOnExit();
        } catch (final Exception e) {
            return null;
        }

        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(cacheFile)) {
            if (in == null) {
                cacheFile.delete();
                return null;
            }
            // Copies in 32 KiB chunks until read returns 0 or -1; any I/O error deletes the
            // partial file and returns null.
            byte[] buffer = new byte[32768];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return cacheFile.getAbsolutePath();
        } catch (final Exception e) {
            cacheFile.delete();
            return null;
        }
    }

    /*
     * Back on the UI thread: validate state and start the upload.
     */
    @Override
    public final void onPostExecute(final String filePath) {
        final MainActivity activity = this.activity;
        // If the activity is closing, the copy is discarded silently, and no message or upload
        // follows.
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (filePath != null) {
                new File(filePath).delete();
            }
            return;
        }
        if (filePath == null) {
            ServerListUtils.showMessage(activity, activity.getString(R.string.upload_failed, ""));
            return;
        }
        TeamTalkBase ttclient = activity.getClient();
        if (ttclient == null) {
            ServerListUtils.showMessage(activity, activity.getString(R.string.upload_failed, new File(filePath).getName()));
        } else {
            // Administrators upload to the selected channel, everyone else to the joined channel.
            int myChannelID = ttclient.getMyChannelID();
            Channel activeChannel = activity.activeChannel;
            int activeChannelID = activeChannel != null ? activeChannel.nChannelID : 0;
            UserAccount account = new UserAccount();
            // The user counts as operator only if the account lookup succeeds and uUserType is 2,
            // and only then may activeChannelID override the joined channel.
            boolean operator = ttclient.getMyUserAccount(account) && (account.uUserType == 2);
            // For example, an operator with active channel 5 while joined to channel 3 uploads to
            // 5, while a non-operator uploads to 3; a result of 0 or less means no channel.
            int targetChannelID = operator && activeChannelID > 0 ? activeChannelID : myChannelID;
            if (targetChannelID <= 0) {
                ServerListUtils.showMessage(activity, R.string.err_not_in_channel);
            } else {
                // The service's channel map is used only while the binding reports connected;
                // otherwise the active channel is the only fallback, and only when its id matches.
                TeamTalkService service = activity.serviceBinding != null && activity.serviceBinding.connected ? activity.getService() : null;
                ConcurrentHashMap<Integer, Channel> channels = service != null ? service.channels : null;
                Channel targetChannel = channels != null ? channels.get(targetChannelID) : null;
                if (targetChannel == null && activeChannel != null && activeChannel.nChannelID == targetChannelID) {
                    targetChannel = activeChannel;
                }

                File file = new File(filePath);
                // An unknown channel skips the quota check. A known channel needs a positive
                // nDiskQuota at least the file size, so quota 1000 with a 1200-byte file is
                // refused, as is any file when the quota is 0.
                boolean quotaAllowsUpload = targetChannel == null
                        || (targetChannel.nDiskQuota > 0 && file.length() <= targetChannel.nDiskQuota);
                if (!quotaAllowsUpload) {
                    Toast.makeText(activity, R.string.err_max_diskusage_exceeded,
                            Toast.LENGTH_LONG).show();
                } else {
                    String fileName = file.getName();
                    boolean uploadExists = false;
                    if (service != null && service.remoteFiles != null) {
                        // With the service, names are compared ignoring case among the target
                        // channel's files; the fallback below compares the activity's file list
                        // case-sensitively.
                        for (Object entry : ServerListUtils.filesInChannel(targetChannelID,
                                service.remoteFiles)) {
                            final RemoteFile remoteFile = (RemoteFile) entry;
                            if (remoteFile.szFileName != null
                                    && remoteFile.szFileName.equalsIgnoreCase(fileName)) {
                                ServerListUtils.showMessage(activity, activity.getString(R.string.remote_file_exists, fileName));
                                uploadExists = true;
                                break;
                            }
                        }
                    } else {
                        // Without the service, check the file list shown in the activity.
                        final String name = new File(filePath).getName();
                        String existingName = null;
                        for (RemoteFile remoteFile : (Vector<RemoteFile>) activity.fileListState.files) {
                            if (remoteFile.szFileName.equals(name)) {
                                existingName = name;
                                break;
                            }
                        }
                        if (existingName != null) {
                            ServerListUtils.showMessage(activity, activity.getString(R.string.remote_file_exists, existingName));
                            uploadExists = true;
                        }
                    }
                    if (!uploadExists) {
                        // A result above 0 counts as started, and the early return keeps the cache
                        // copy for the client to read.
                        if (ttclient.doSendFile(targetChannelID, filePath) > 0) {
                            Toast.makeText(activity, R.string.upload_started,
                                    Toast.LENGTH_SHORT).show();
                            return; // The kept cache copy is reclaimed by deleteOnExit().
                        }
                        ServerListUtils.showMessage(activity, activity.getString(R.string.upload_failed, fileName));
                    }
                }
            }
        }
        // Reached after any refusal or failure on the UI side, so the cache copy is removed.
        new File(filePath).delete();
    }
}
