/*
 * Fetches a JSON catalog of sound themes over HTTP, filters it down to usable entries, and
 * installs a chosen entry by downloading its zip to a cache file and handing it to
 * SoundThemeStore. Installed versions are recorded in the sound_theme_catalog_installed
 * preferences under version_ plus the id, which hasUpdate later compares with the catalog's
 * version. isThemeInstalled looks for a directory named by the id under the themes folder.
 */
package dk.galbemex.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import dk.galbemex.gui.SoundThemeCatalogActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class SoundThemeCatalogManager {
    /**
     * One shared Gson instance. Gson may be reused across threads.
     */
    public static final Gson GSON = new Gson();

    /**
     * Streams the body of a GET into file in 16 KB chunks, allowing 15 s to connect and 30 s for
     * each read. The file is created or truncated when the output stream opens.
     */
    public static void downloadFile(File file, String str) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(str).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any status outside 200-299, such as 304 or 404, throws before the file is opened, so
            // a failed request leaves the file as it was.
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("HTTP " + responseCode);
            }
            try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    OutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] bArr = new byte[16384];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        // The return runs inside the try-with-resources and the outer try, so both
                        // streams close and the connection disconnects first.
                        return;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Resolves, and creates on first use, the mrdTeamTalk/sounds folder. Missing external storage,
     * a failed mkdirs and an existing non-directory path each throw IOException.
     */
    public static File getThemesDirectory(Context context) throws IOException {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir, "mrdTeamTalk/sounds");
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException("Failed to create themes directory");
            }
            if (file.isDirectory()) {
                return file;
            }
            throw new IOException("Themes path is not a directory");
        }
        throw new IOException("External app-specific storage unavailable");
    }

    /**
     * Ids that fail the profile-name check count as not installed without touching the file
     * system. Storage errors also count as not installed.
     */
    public static boolean isThemeInstalled(SoundThemeCatalogActivity context, String str) {
        if (!ClientPrefs.isValidProfileName(str)) {
            return false;
        }
        try {
            return new File(getThemesDirectory(context), str).isDirectory();
        } catch (IOException unused) {
            return false;
        }
    }

    public static boolean hasUpdate(SoundThemeCatalogActivity context, SoundThemeCatalogItem catalogItemVar) {
        if (!isThemeInstalled(context, catalogItemVar.id)) {
            return false;
        }
        String string = context.getSharedPreferences("sound_theme_catalog_installed", Context.MODE_PRIVATE).getString("version_" + catalogItemVar.id, null);
        // Reports an update only when both versions are present and differ as plain strings.
        // "1.10" against "1.9" counts as an update, and so would the reverse, because no ordering
        // is applied.
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(catalogItemVar.version) || Objects.equals(string, catalogItemVar.version)) {
            return false;
        }
        return true;
    }

    /**
     * Invalid items fail before any download. The version is recorded only after the import
     * returns, so a failed download or import keeps the old record.
     */
    public static void installTheme(Context context, SoundThemeCatalogItem catalogItemVar, boolean overwriting) throws IOException {
        if (isValidItem(catalogItemVar)) {
            File createTempFile = File.createTempFile("sound_theme_", ".zip", context.getCacheDir());
            try {
                downloadFile(createTempFile, catalogItemVar.downloadUrl);
                new SoundThemeStore(context).importZipTheme(new ThemeMetadata(catalogItemVar.name, catalogItemVar.author, catalogItemVar.description), createTempFile, catalogItemVar.id, overwriting);
                context.getSharedPreferences("sound_theme_catalog_installed", Context.MODE_PRIVATE).edit().putString("version_" + catalogItemVar.id, catalogItemVar.version).apply();
                return;
            } finally {
                // The temporary zip is deleted on success and on failure alike, and the result of
                // the delete is ignored.
                createTempFile.delete();
            }
        }
        throw new IOException("Invalid theme package metadata");
    }

    /**
     * Reads the whole body into memory, parses it with Gson, and keeps only the items that pass
     * isValidItem. Invalid items are dropped silently instead of failing the fetch.
     */
    public static ArrayList<SoundThemeCatalogItem> fetchCatalog(String str) throws IOException {
        HttpURLConnection connection = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                connection = (HttpURLConnection) new URL(str).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode < 200 || responseCode >= 300) {
                    throw new IOException("HTTP " + responseCode);
                }
                try (InputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bArr = new byte[4096];
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(bArr, 0, read);
                    }
                    // The body is decoded as UTF-8, whatever charset the server declares.
                    CatalogResponse catalogResponse = GSON.fromJson(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8), CatalogResponse.class);
                    // Gson returns null for an empty body. A document without a themes list fails
                    // the same way.
                    if (catalogResponse == null) {
                        throw new IOException("Invalid catalog response");
                    }
                    if (catalogResponse.themes == null) {
                        throw new IOException("Invalid catalog response");
                    }
                    ArrayList<SoundThemeCatalogItem> arrayList = new ArrayList<>();
                    for (SoundThemeCatalogItem catalogItemVar : catalogResponse.themes) {
                        if (isValidItem(catalogItemVar)) {
                            arrayList.add(catalogItemVar);
                        }
                    }
                    return arrayList;
                }
            } catch (RuntimeException e) {
                throw new IOException("Invalid catalog JSON", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            throw new IOException("Catalog URL is empty");
        }
    }

    /**
     * An item needs an id that passes the profile-name check, since it names the theme folder,
     * plus a non-empty name, version and download URL. Author and description may be missing.
     */
    public static boolean isValidItem(SoundThemeCatalogItem catalogItemVar) {
        return catalogItemVar != null && ClientPrefs.isValidProfileName(catalogItemVar.id) && !TextUtils.isEmpty(catalogItemVar.name) && !TextUtils.isEmpty(catalogItemVar.version) && !TextUtils.isEmpty(catalogItemVar.downloadUrl);
    }

    /** One theme of the catalog; Gson fills it from the JSON keys of the same names. */
    public static class SoundThemeCatalogItem {
        public String id;
        public String name;
        public String author;
        public String description;
        public String version;
        public String downloadUrl;
    }

    /** The catalog document: {"themes": [item, ...]}. */
    static class CatalogResponse {
        List<SoundThemeCatalogItem> themes;
    }
}
