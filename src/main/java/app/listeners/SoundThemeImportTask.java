package app.listeners;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.data.ThemeMetadata;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports a sound theme the user picked: mode 0 a ZIP document, any other mode a folder (a
 * document tree) of sound files named after the events. The theme takes the metadata an exported ZIP
 * carries, else it is named after the document, and gets a new id; run() returns that id.
 */
public final class SoundThemeImportTask implements ThemeOperation {
    public final SoundThemeManagerActivity activity;
    public final Uri uri;
    public final int mode;

    public SoundThemeImportTask(SoundThemeManagerActivity activity, Uri uri, int mode) {
        this.activity = activity;
        this.uri = uri;
        this.mode = mode;
    }

    @Override
    public Object run() throws IOException {
        SoundThemeStore store = activity.themeStore;
        Context context = store.context;
        if (mode == 0) {
            String name = store.queryDisplayName(uri);
            // "calm.zip" becomes the theme "calm".
            int dot = name.lastIndexOf('.');
            ThemeMetadata metadata = new ThemeMetadata(dot > 0 ? name.substring(0, dot) : name, "", "");
            File zip = File.createTempFile("theme_import_", ".zip", context.getCacheDir());
            try {
                copy(context, uri, zip, 64L * 1024L * 1024L);
                return store.importZipTheme(readMetadata(zip, metadata), zip, null, false);
            } finally {
                zip.delete();
            }
        }
        String folderId = DocumentsContract.getTreeDocumentId(uri);
        ThemeMetadata metadata = new ThemeMetadata(
                store.queryDisplayName(DocumentsContract.buildDocumentUriUsingTree(uri, folderId)), "", "");
        Map<String, Uri> sounds = SoundThemeStore.buildSoundUriMap(uri, store.listChildDocuments(uri, folderId));
        File draft = store.prepareDraft(null);
        try {
            // Each sound is copied out of the provider, then converted into the draft as "<event>.wav".
            for (Map.Entry<String, Uri> sound : sounds.entrySet()) {
                File source = File.createTempFile("theme_audio_", ".tmp", context.getCacheDir());
                try {
                    copy(context, sound.getValue(), source, 32L * 1024L * 1024L);
                    ClientPrefs.convertToWav(source, new File(draft, sound.getKey()));
                } finally {
                    source.delete();
                }
            }
            String id = store.uniqueThemeName(ClientPrefs.toThemeId(metadata.name));
            store.installTheme(metadata, draft, id, false);
            return id;
        } finally {
            SoundThemeStore.deleteRecursively(draft);
        }
    }

    /** The metadata that an export puts into the archive ("<id>.json"), read as the store reads a theme's; else the fallback. */
    private static ThemeMetadata readMetadata(File zip, ThemeMetadata fallback) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                if (entry.isDirectory() || !entry.getName().toLowerCase(Locale.ROOT).endsWith(".json") || entry.getSize() >= 16_384L) {
                    continue;
                }
                try (InputStream input = file.getInputStream(entry)) {
                    ThemeMetadata read = SoundThemeStore.gson.fromJson(new String(input.readAllBytes(), StandardCharsets.UTF_8), ThemeMetadata.class);
                    if (read != null && read.name != null && !read.name.trim().isEmpty()) {
                        return read;
                    }
                } catch (RuntimeException ignored) {
                    // Unreadable metadata leaves the theme named after the document.
                }
            }
        }
        return fallback;
    }

    private static void copy(Context context, Uri document, File target, long maximumBytes) throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(document)) {
            if (input == null) {
                throw new IOException("Document unavailable");
            }
            SoundThemeStore.copyToFile(input, target, maximumBytes);
        }
    }
}
