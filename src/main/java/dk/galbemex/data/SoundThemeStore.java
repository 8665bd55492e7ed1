/*
 * Manages sound themes, each a folder of audio files with an optional JSON metadata file beside
 * it, found either in an external "VoiceClient/sounds" folder or in the app's themes directory.
 * listThemes scans both; findTheme, uniqueThemeName, themeSound and prepareDraft all build on that
 * scan. Drafts are built in the cache directory from bundled raw resources or an existing theme.
 * ZIP imports are converted into a draft and handed to installTheme, which copies into a hidden
 * staging folder, swaps it into place by renames and restores backups if a step fails. Helpers
 * also list document-provider folders and map their files to sound events, and size limits bound
 * every copy.
 */
package dk.galbemex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import testing.mrido1.gui.R;

public final class SoundThemeStore {
    /**
     * One shared Gson instance reads and writes ThemeMetadata JSON for all stores.
     */
    public static final Gson gson = new Gson();
    public final Context context;

    /**
     * Keeps the application context, so the store does not hold on to the caller's shorter-lived
     * context.
     */
    public SoundThemeStore(Context context) { this.context = context.getApplicationContext(); }

    /**
     * Scans the external folder first, then the themes directory, so on a case-insensitive name
     * clash the external theme is kept. A folder is skipped if its name is invalid, already seen,
     * or it has no file matching a sound event.
     */
    public ArrayList<SoundThemeEntry> listThemes() throws IOException {
        ArrayList<SoundThemeEntry> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        File active = SoundThemeCatalogManager.getThemesDirectory(context);
        for (File directory : new File[] {new File(Environment.getExternalStorageDirectory(), "VoiceClient/sounds"), active}) {
            File[] folders = directory.listFiles(new ThemeFileFilter(0));
            // listFiles gives null for a missing or unreadable directory, which then contributes
            // no themes.
            if (folders == null) continue;
            // Sorting decides which of two case variants within one directory is kept, since the
            // first one marks the name as seen.
            Arrays.sort(folders, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            for (File folder : folders) {
                String name = folder.getName();
                // A name is only marked seen after the sound count check, so an empty folder does
                // not hide a same-named theme in the other directory.
                if (!isValidThemeName(name) || seen.contains(name.toLowerCase(Locale.ROOT))) continue;
                int count = countSoundFiles(folder);
                if (count == 0) continue;
                seen.add(name.toLowerCase(Locale.ROOT));
                File metadata = new File(directory, name + ".json");
                ThemeMetadata profile;
                // Metadata under 16 KiB keeps the int cast below in range; larger or missing files
                // fall back to the folder name with empty author and description.
                if (metadata.isFile() && metadata.length() < 16_384L) {
                    try (InputStream input = new FileInputStream(metadata)) {
                        byte[] bytes = new byte[(int) metadata.length()];
                        // read may return fewer bytes than asked, so it loops; an early end of
                        // stream throws and is caught below, giving default metadata.
                        for (int offset = 0; offset < bytes.length; ) {
                            int read = input.read(bytes, offset, bytes.length - offset);
                            if (read < 0) { throw new IOException("Incomplete metadata"); }
                            offset += read;
                        }
                        profile = gson.fromJson(new String(bytes, StandardCharsets.UTF_8), ThemeMetadata.class);
                        // Metadata with a missing or blank name is replaced entirely; null author
                        // or description becomes an empty string.
                        if (profile != null && profile.name != null && !profile.name.trim().isEmpty()) {
                            if (profile.author == null) profile.author = "";
                            if (profile.description == null) profile.description = "";
                        } else { profile = new ThemeMetadata(name, "", ""); }
                    } catch (Exception ignored) { profile = new ThemeMetadata(name, "", ""); }
                } else { profile = new ThemeMetadata(name, "", ""); }
                // The fourth argument is true only for themes found in the app's themes directory.
                result.add(new SoundThemeEntry(name, profile, folder, directory.equals(active), count));
            }
        }
        // The final sort merges both directories into one case-insensitive order by name.
        result.sort(Comparator.comparing((SoundThemeEntry item) -> item.name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Returns a fresh, uniquely named cache folder that the caller owns and must delete. Null
     * gives an empty folder, "default" fills it from bundled resources, and any other name copies
     * that theme. On failure the draft is deleted and the error rethrown, so no partial draft is
     * returned.
     */
    public File prepareDraft(String templateThemeName) throws IOException {
        File draft = new File(context.getCacheDir(), "sound_theme_draft_" + UUID.randomUUID());
        if (!draft.mkdirs()) { throw new IOException("Unable to create draft"); }
        if (templateThemeName == null) { return draft; }
        try {
            if ("default".equals(templateThemeName)) {
                for (String event : ClientPrefs.soundEvents) {
                    int id = rawResourceFor(event);
                    // Events without a bundled sound are skipped
                    if (id == 0) { continue; }
                    // The bundled resource is first copied to a temporary file because the
                    // conversion call takes files; the finally block always removes it.
                    File wav = File.createTempFile("theme_audio_", ".tmp", context.getCacheDir());
                    try (InputStream input = context.getResources().openRawResource(id)) {
                        copyToFile(input, wav, 64L * 1024L * 1024L);
                        ClientPrefs.convertToWav(wav, new File(draft, event + ".wav"));
                    } finally { wav.delete(); }
                }
            } else {
                // findTheme throws for an unknown name, which triggers the cleanup below.
                SoundThemeEntry source = findTheme(templateThemeName);
                File[] files = source.directory.listFiles(new ThemeFileFilter(1));
                if (files != null) {
                    for (File file : files) {
                        // Files that match an event are converted under the event's name; other
                        // files keep their own name and are copied unchanged. Audio-extension
                        // failures and files over 64 MiB are skipped, not treated as errors.
                        String event = ClientPrefs.matchSoundEvent(file.getName());
                        String output = event != null ? event : file.getName();
                        if (!isAudioFile(output) || file.length() > 64L * 1024L * 1024L) { continue; }
                        if (event != null) {
                            ClientPrefs.convertToWav(file, new File(draft, output));
                        } else {
                            try (InputStream input = new FileInputStream(file)) {
                                copyToFile(input, new File(draft, output), 64L * 1024L * 1024L);
                            }
                        }
                    }
                }
            }
            return draft;
        } catch (IOException | RuntimeException error) {
            deleteRecursively(draft);
            throw error;
        }
    }

    /**
     * Rejects ZIPs over 64 MiB, then extracts each collected sound (at most 32 MiB each) to a
     * temporary file and converts it into a draft. The converted outputs may total at most 128
     * MiB. The draft is deleted in the finally block whether or not installation succeeds, because
     * installTheme copies the files out of it.
     */
    public String importZipTheme(ThemeMetadata metadata, File zip, String installedName, boolean overwriting) throws IOException {
        if (zip.length() > 64L * 1024L * 1024L) { throw new IOException("ZIP is too large"); }
        File temporary = prepareDraft(null);
        try (ZipFile file = new ZipFile(zip)) {
            long total = 0L;
            for (Map.Entry<String, ZipEntry> entry : ClientPrefs.collectThemeSounds(file).entrySet()) {
                File wav = File.createTempFile("theme_audio_", ".wav", context.getCacheDir());
                try (InputStream input = file.getInputStream(entry.getValue())) {
                    copyToFile(input, wav, 32L * 1024L * 1024L);
                    File output = new File(temporary, entry.getKey());
                    ClientPrefs.convertToWav(wav, output);
                    total += output.length();
                    if (total > 128L * 1024L * 1024L) { throw new IOException("Theme is too large"); }
                } finally { wav.delete(); }
            }
            // With no name given, one is derived from the metadata; for example, if the derived ID
            // is "rain" and "rain" exists, the theme is installed as "rain_2".
            String installed = installedName != null ? installedName : uniqueThemeName(ClientPrefs.toThemeId(metadata.name));
            installTheme(metadata, temporary, installed, overwriting);
            return installed;
        } finally { deleteRecursively(temporary); }
    }

    /**
     * Rescans both directories on every call, metadata reads included, and matches the folder name
     * exactly, so "Rain" does not find a theme listed as "rain".
     */
    public SoundThemeEntry findTheme(String name) throws IOException {
        if (!isValidThemeName(name)) { throw new IOException("Invalid theme name"); }
        for (SoundThemeEntry theme : listThemes()) { if (theme.name.equals(name)) { return theme; } }
        throw new IOException("Theme not found");
    }

    /**
     * Synchronized, so installs through one store run one at a time. The flags record which
     * renames have happened, so the rollback undoes only those.
     */
    public synchronized void installTheme(ThemeMetadata metadata, File source, String name, boolean overwrite) throws IOException {
        if (!ClientPrefs.isValidProfileName(name)) { throw new IOException("Invalid theme ID"); }
        File root = SoundThemeCatalogManager.getThemesDirectory(context), target = new File(root, name);
        if (target.exists() && !overwrite) { throw new IOException("Theme already exists"); }
        // Work files start with a dot; isValidThemeName rejects such names, so listThemes never
        // shows leftover staging or backup folders.
        File staging = new File(root, "." + name + "." + UUID.randomUUID() + ".install");
        File backup = new File(root, "." + name + "." + UUID.randomUUID() + ".backup");
        File oldMetadata = new File(root, name + ".json"), newMetadata = new File(root, "." + name + "." + UUID.randomUUID() + ".json"), metadataBackup = new File(root, "." + name + "." + UUID.randomUUID() + ".json.backup");
        if (!staging.mkdirs()) { throw new IOException("Unable to prepare theme"); }
        IOException failure = null;
        boolean backedUpTheme = false, backedUpMetadata = false, installed = false;
        try {
            long total = 0L;
            File[] sounds = source.listFiles(new ThemeFileFilter(1));
            if (sounds != null) {
                for (File sound : sounds) {
                    if (!isAudioFile(sound.getName()) || sound.getName().startsWith(".")) { continue; }
                    // The length is checked before copying, and copyToFile applies the same 32 MiB
                    // limit again while reading.
                    if (sound.length() > 32L * 1024L * 1024L) { throw new IOException("Sound is too large"); }
                    total += sound.length();
                    if (total > 128L * 1024L * 1024L) { throw new IOException("Theme is too large"); }
                    try (InputStream input = new FileInputStream(sound)) { copyToFile(input, new File(staging, sound.getName()), 32L * 1024L * 1024L); }
                }
            }
            // Only names matching an event count, so a source holding only unrecognized audio
            // files is rejected here, before the existing theme is touched.
            if (countSoundFiles(staging) == 0) { throw new IOException("Theme has no valid sounds"); }
            try (OutputStream output = new FileOutputStream(newMetadata)) { output.write(gson.toJson(metadata).getBytes(StandardCharsets.UTF_8)); }
            // Backups are made only after staging and the new metadata are complete, so a copy
            // failure leaves the installed theme as it was.
            if (target.exists()) {
                if (!target.renameTo(backup)) { throw new IOException("Unable to prepare replacement"); }
                backedUpTheme = true;
            }
            if (oldMetadata.exists()) {
                if (!oldMetadata.renameTo(metadataBackup)) { throw new IOException("Unable to prepare metadata replacement"); }
                backedUpMetadata = true;
            }
            if (!staging.renameTo(target)) { throw new IOException("Unable to install theme"); }
            installed = true;
            if (!newMetadata.renameTo(oldMetadata)) { throw new IOException("Unable to save theme metadata"); }
            // Reached only on success; delete failures are ignored.
            deleteRecursively(backup);
            metadataBackup.delete();
        } catch (IOException error) { failure = error; }
        finally {
            // Roll back a partially applied replacement
            if (failure != null) {
                // Example: if the metadata rename fails, installed is true, so the new folder is
                // removed, the backup folder is renamed back, and the old metadata is restored.
                if (installed) { deleteRecursively(target); }
                if (backedUpTheme && !backup.renameTo(target)) { failure.addSuppressed(new IOException("Unable to restore prior theme")); }
                if (backedUpMetadata && !metadataBackup.renameTo(oldMetadata)) { failure.addSuppressed(new IOException("Unable to restore prior metadata")); }
            }
            // On success staging and newMetadata were already renamed away, so these calls find
            // nothing; on failure they remove the leftovers.
            deleteRecursively(staging);
            newMetadata.delete();
        }
        if (failure != null) { throw failure; }
    }

    /**
     * Uses the provider's display name; if the query fails or gives nothing, it falls back to the
     * URI's last path segment, then to "theme".
     */
    public String queryDisplayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) { return cursor.getString(0); }
        } catch (RuntimeException ignored) { }
        String lastPathSegment = uri.getLastPathSegment();
        return null != lastPathSegment ? lastPathSegment : "theme";
    }

    /**
     * Returns ID, display name and MIME type for each child of a tree document. A null cursor or
     * too many rows raise IOException, and provider runtime errors are wrapped in one.
     */
    public ArrayList<DocumentEntry> listChildDocuments(Uri tree, String parentId) throws IOException {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, parentId);
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(children, projection, null, null, null)) {
            if (cursor == null) { throw new IOException("Folder is unavailable"); }
            while (cursor.moveToNext()) {
                // Checked before adding, so 256 entries are accepted and a 257th row fails.
                if (entries.size() >= 256) { throw new IOException("Too many folder entries"); }
                entries.add(new DocumentEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } catch (RuntimeException error) { throw new IOException("Unable to read folder", error); }
        return entries;
    }

    /**
     * Skips directories and files that match no event, and maps each event to its document URI in
     * listing order. Two files matching the same event raise an error instead of one replacing the
     * other.
     */
    public static LinkedHashMap<String, Uri> buildSoundUriMap(Uri tree, ArrayList<DocumentEntry> entries) throws IOException {
        LinkedHashMap<String, Uri> uris = new LinkedHashMap<>();
        for (DocumentEntry entry : entries) {
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(entry.mimeType)) { continue; }
            String event = ClientPrefs.matchSoundEvent(entry.displayName);
            if (event != null && uris.putIfAbsent(event, DocumentsContract.buildDocumentUriUsingTree(tree, entry.documentId)) != null) {
                throw new IOException("Duplicate sound event");
            }
        }
        return uris;
    }

    /**
     * Compares case-insensitively against every listed theme and tries base, then base_2, base_3
     * and so on, until a name is unused and passes isValidProfileName.
     */
    public String uniqueThemeName(String base) throws IOException {
        Set<String> existing = new HashSet<>();
        for (SoundThemeEntry theme : listThemes()) {
            existing.add(theme.name.toLowerCase(Locale.ROOT));
        }
        String candidate = base;
        for (int suffix = 2; existing.contains(candidate.toLowerCase(Locale.ROOT)) || !ClientPrefs.isValidProfileName(candidate); suffix++) {
            candidate = new StringBuilder(base).append('_').append(suffix).toString();
        }
        return candidate;
    }

    /**
     * try-with-resources closes the stream before the catch runs, so a partial file is closed and
     * then deleted when copying fails or goes over the limit.
     */
    public static void copyToFile(InputStream input, File output, long maximumBytes) throws IOException {
        try (OutputStream stream = new FileOutputStream(output)) {
            copyStreamLimited(input, stream, maximumBytes);
        } catch (IOException error) {
            output.delete();
            throw error;
        }
    }

    /**
     * The total is checked before each write, so never more than maximumBytes reach the output.
     * For example, with a 20000 limit and 16384-byte reads, the second read brings the total to
     * 32768, which throws with 16384 bytes written. Neither stream is closed here.
     */
    public static void copyStreamLimited(InputStream input, OutputStream output, long maximumBytes) throws IOException {
        byte[] buffer = new byte[16_384];
        long total = 0L;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > maximumBytes) { throw new IOException("File is too large"); }
            output.write(buffer, 0, read);
        }
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory; null or missing
     * paths are ignored and failures pass silently.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) { return; }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) { for (File child : children) { deleteRecursively(child); } }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Rejects empty names, leading dots (used by install work files), "default" in any case (the
     * bundled set), and path separators that could point outside the themes directory.
     */
    public static boolean isValidThemeName(String value) {
        return value != null && !value.isEmpty() && !value.startsWith(".") && !value.equalsIgnoreCase("default") && !value.contains("/") && !value.contains("\\");
    }

    /**
     * The extension check ignores case, so "Bell.WAV" counts as audio.
     */
    public static boolean isAudioFile(String name) {
        name = name.toLowerCase(Locale.ROOT);
        return name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".mp3") || name.endsWith(".m4a");
    }

    /**
     * Unknown events give 0, which prepareDraft reads as having no bundled sound; several events
     * use resource names that differ from the event, such as channel_msg to channel_message.
     */
    public static int rawResourceFor(String event) {
        switch (event) {
            case "logged_on": return R.raw.logged_on;
            case "logged_off": return R.raw.logged_off;
            case "voiceact_on": return R.raw.voiceact_on;
            case "voiceact_off": return R.raw.voiceact_off;
            case "serverlost": return R.raw.serverlost;
            case "fileupdate": return R.raw.fileupdate;
            case "filetx_complete": return R.raw.filetx_complete;
            case "newuser": return R.raw.newuser;
            case "removeuser": return R.raw.removeuser;
            case "channel_msg": return R.raw.channel_message;
            case "user_msg": return R.raw.user_message;
            case "broadcast_msg": return R.raw.broadcast_message;
            case "typing": return R.raw.typing;
            case "channel_msg_sent": return R.raw.channel_message_sent;
            case "txqueue_start": return R.raw.txqueue_start;
            case "txqueue_stop": return R.raw.txqueue_stop;
            case "desktopaccessreq": return R.raw.desktopaccessreq;
            case "questionmode": return R.raw.questionmode;
            case "user_msg_sent": return R.raw.user_msg_sent;
            case "vox_enable": return R.raw.vox_enable;
            case "vox_disable": return R.raw.vox_disable;
            case "vox_me_enable": return R.raw.vox_me_enable;
            case "vox_me_disable": return R.raw.vox_me_disable;
            case "desktopsession": return R.raw.desktopsession;
            case "videosession": return R.raw.videosession;
            case "mute_all": return R.raw.mute_all;
            case "unmute_all": return R.raw.unmute_all;
            case "intercept": return R.raw.intercept;
            case "interceptEnd": return R.raw.interceptend;
            default: return 0;
        }
    }

    /**
     * The sound file of the theme chosen in these settings ("sound_theme") for the first of an
     * event's names that it has; null for the bundled sound.
     */
    public File themeSound(SharedPreferences prefs, String... names) {
        // A missing setting means "default", which returns null. Only "<name>.wav" files are
        // looked up, and earlier names in the list take precedence.
        String theme = prefs.getString("sound_theme", "default");
        if (!"default".equals(theme)) {
            try {
                File folder = findTheme(theme).directory;
                for (String name : names) {
                    File sound = new File(folder, name + ".wav");
                    if (sound.isFile()) {
                        return sound;
                    }
                }
            } catch (IOException e) {
                // An invalid or missing theme is logged and the method returns null, leaving the
                // bundled sound in use.
                Log.w("galbemex", "Sound theme unavailable: " + theme, e);
            }
        }
        return null;
    }

    /**
     * Counts only entries whose names match a sound event; an unreadable directory counts 0.
     */
    public static int countSoundFiles(File directory) {
        File[] files = directory.listFiles(new ThemeFileFilter(1));
        int count = 0;
        if (files != null) {
            for (File file : files) if (ClientPrefs.matchSoundEvent(file.getName()) != null) count++;
        }
        return count;
    }

}
