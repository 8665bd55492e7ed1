package app.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.DocumentEntry;
import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.gui.SoundThemeManagerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A single implementation of {@link ThemeOperation} for two sound-theme operations,
 * selected by {@link #mode}:
 * <ul>
 *   <li>{@code 0} bundles the named theme's files into a ZIP and writes it, together with
 *       a JSON metadata document, into the document tree at {@link #uri}; it returns the
 *       base name used for both documents.</li>
 *   <li>Any other mode copies the audio document at {@link #uri}, converts it and saves it
 *       as the WAV of the sound event named by {@link #name}; it returns {@code null}.</li>
 * </ul>
 */
public final class SoundThemeExportTask implements ThemeOperation {

    // Set once at construction.
    public final int mode;
    public final String name;
    public final Uri uri;
    public final SoundThemeManagerActivity activity;

    /**
     * Constructs the operation.
     *
     * @param activity The theme-manager activity whose store and sounds directory are used.
     * @param name     The theme name to export, or the sound event to import.
     * @param uri      The destination tree document, or the audio document to import.
     * @param mode     {@code 0} to export, anything else to import audio.
     */
    public SoundThemeExportTask(
            final SoundThemeManagerActivity activity, final String name, final Uri uri, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.name = name;
        this.uri = uri;
    }

    @Override
    public Object run() throws IOException {
        switch (this.mode) {
            case 0:
                Uri targetUri = this.uri;
                SoundThemeStore store = this.activity.themeStore;
                String name = this.name;

                SoundThemeEntry entry = store.findTheme(name);
                final Context context = store.context;
                // The archive is built in the cache directory first. The finally block below
                // always deletes it, whether the export succeeds or throws.
                File tempZip = File.createTempFile("sound_theme_export_", ".zip", context.getCacheDir());
                try {
                    // Bundle the theme's files into a ZIP in the cache directory first.
                    try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tempZip))) {
                        for (File file : ClientPrefs.listSoundFiles(entry.directory)) {
                            zipOut.putNextEntry(new ZipEntry(file.getName()));
                            try (InputStream input = new FileInputStream(file)) {
                                // Each theme file is copied with a limit of 33554432 bytes (32
                                // MiB). Entries are named by file name alone, so the ZIP is flat.
                                SoundThemeStore.copyStreamLimited(input, zipOut, 33554432L);
                            }
                            zipOut.closeEntry();
                        }
                        // The metadata goes into the archive too, so that the ZIP alone carries the whole theme.
                        zipOut.putNextEntry(new ZipEntry(name + ".json"));
                        zipOut.write(SoundThemeStore.gson.toJson(entry.metadata).getBytes(StandardCharsets.UTF_8));
                        zipOut.closeEntry();
                    }

                    // The tree URI is turned into the document URI of the chosen directory, which
                    // createDocument needs as the parent.
                    String parentDocId = DocumentsContract.getTreeDocumentId(targetUri);
                    Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(targetUri, parentDocId);
                    // Names already present in the target directory, compared case-insensitively.
                    HashSet<String> takenNames = new HashSet<>();
                    for (DocumentEntry child : store.listChildDocuments(targetUri, parentDocId)) {
                        takenNames.add(child.displayName.toLowerCase(Locale.ROOT));
                    }
                    // Numbering starts at 2: if the id is calm and calm.zip or calm.json exists,
                    // calm_2 is tried, then calm_3.
                    int nameSuffix = 2;
                    // Derive a filesystem-safe id from the theme name.
                    String alarmId = ClientPrefs.toThemeId(name);
                    String alarmName = alarmId;
                    // Advance past any name colliding with an existing zip or json so the new
                    // bundle never overwrites another theme's archive or metadata.
                    while (takenNames.contains((alarmName + ".zip").toLowerCase(Locale.ROOT))
                            || takenNames.contains((alarmName + ".json").toLowerCase(Locale.ROOT))) {
                        alarmName = alarmId + "_" + nameSuffix++;
                    }
                    String zipDocName = alarmName + ".zip";

                    ContentResolver resolver = context.getContentResolver();
                    // Documents created so far, removed again if writing them fails.
                    Uri createdZip = null;
                    Uri createdMeta = null;
                    try {
                        // Each created URI is recorded before anything is written to it, so the
                        // catch below can remove it.
                        createdZip = DocumentsContract.createDocument(resolver, parentUri, "application/zip", zipDocName);
                        if (createdZip == null) {
                            throw new IOException("Unable to create ZIP");
                        }
                        // Mode wt truncates the new document before writing. The finished archive
                        // is copied with a limit of 67108864 bytes (64 MiB).
                        try (InputStream input = new FileInputStream(tempZip); OutputStream zipOut = resolver.openOutputStream(createdZip, "wt")) {
                            if (zipOut == null) {
                                throw new IOException("Unable to write ZIP");
                            }
                            SoundThemeStore.copyStreamLimited(input, zipOut, 67108864L);
                        }

                        // The metadata document is created only after the ZIP has been fully
                        // written.
                        createdMeta = DocumentsContract.createDocument(resolver, parentUri, "application/json", alarmName + ".json");
                        if (createdMeta == null) {
                            throw new IOException("Unable to create metadata");
                        }
                        try (OutputStream output = resolver.openOutputStream(createdMeta, "wt")) {
                            if (output == null) {
                                throw new IOException("Unable to write metadata");
                            }
                            output.write(SoundThemeStore.gson.toJson(entry.metadata).getBytes(StandardCharsets.UTF_8));
                        }
                        return alarmName;
                    } catch (Exception e) {
                        // Roll back any partially-written outputs so nothing is left in the
                        // chosen directory.
                        if (createdZip != null) {
                            DocumentsContract.deleteDocument(resolver, createdZip);
                        }
                        if (createdMeta != null) {
                            DocumentsContract.deleteDocument(resolver, createdMeta);
                        }
                        // IOExceptions are rethrown unchanged; anything else is wrapped to match
                        // the declared throws clause.
                        throw e instanceof IOException ? (IOException) e : new IOException("Export failed", e);
                    }
                }
                finally {
                    tempZip.delete();
                }
            // Case 0 never falls through, because every path in its try returns or throws.
            default:
                Uri inputUri1 = this.uri;
                SoundThemeManagerActivity propertySelf = this.activity;

                SoundThemeStore audioStore = propertySelf.themeStore;
                File soundsDirPath = propertySelf.draftDir;
                Context audioCtx = audioStore.context;
                List<String> validEvents = Arrays.asList(ClientPrefs.soundEvents);
                String eventName = this.name;
                // The event name ends up in file names, so any name outside
                // ClientPrefs.soundEvents is rejected first.
                if (!validEvents.contains(eventName)) {
                    throw new IOException("Unknown sound event");
                }
                File sourceFile = File.createTempFile("theme_audio_", ".tmp", audioCtx.getCacheDir());
                // Converted into a hidden file first, then renamed over the event's sound.
                File outputFile = new File(soundsDirPath, "." + eventName + ".wav");
                try {
                    try (InputStream input = audioCtx.getContentResolver().openInputStream(inputUri1)) {
                        if (input == null) {
                            throw new IOException("Audio document unavailable");
                        }
                        // The source is copied to a temp file, with a 64 MiB limit, before
                        // conversion.
                        SoundThemeStore.copyToFile(input, sourceFile, 67108864L);
                        ClientPrefs.convertToWav(sourceFile, outputFile);
                        File target = new File(soundsDirPath, eventName + ".wav");
                        // renameTo is not guaranteed to replace an existing file, so the old sound
                        // is deleted first.
                        if (target.exists() && !target.delete()) {
                            throw new IOException("Unable to replace sound");
                        }
                        if (!outputFile.renameTo(target)) {
                            throw new IOException("Unable to save sound");
                        }
                    }
                    return null;
                } finally {
                    // Both temp files are removed on every path. After a successful rename the
                    // hidden output no longer exists, so its delete does nothing.
                    sourceFile.delete();
                    outputFile.delete();
                }
        }
    }
}
