package dk.galbemex.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import dk.galbemex.gui.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The settings files: one per client profile (the default profile keeps the default file) and one
 * shared by all profiles; the profile list; what the app keeps per server; the sound events of a
 * sound theme and their files.
 */
public final class ClientPrefs {
    public static final String EXTRA_PROFILE_ID = "dk.galbemex.extra.PROFILE_ID";

    private static final String GLOBAL_SUFFIX = "_global_preferences";

    private ClientPrefs() {
    }

    public static String getPreferencesName(Context context, String profileId) {
        String base = context.getPackageName() + "_preferences";
        // Null, empty and "default" all map to the default preferences file name, so the default
        // profile keeps that file; e.g. package "a.b" with profile "x" gives "a.b_preferences_x".
        if (TextUtils.isEmpty(profileId) || "default".equals(profileId)) {
            return base;
        }
        return base + "_" + profileId;
    }

    public static SharedPreferences getPrefs(Context context) {
        return openProfilePrefs(context, getActiveProfileId(context));
    }

    public static SharedPreferences openProfilePrefs(Context context, String profileId) {
        SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(context, profileId), Context.MODE_PRIVATE);
        // The migration runs on every lookup, so each profile's file is migrated when first
        // opened.
        migrateLegacyGenderPreference(prefs);
        return prefs;
    }

    public static String getGlobalPreferencesName(Context context) {
        // Shared by all profiles.
        return context.getPackageName() + GLOBAL_SUFFIX;
    }

    public static SharedPreferences getGlobalPrefs(Context context) {
        return context.getSharedPreferences(getGlobalPreferencesName(context), Context.MODE_PRIVATE);
    }

    public static String getProfileIdFromIntent(Context context, Intent intent) {
        if (intent != null) {
            String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
            // An empty extra counts as absent.
            if (!TextUtils.isEmpty(profileId)) {
                return profileId;
            }
        }
        return getActiveProfileId(context);
    }

    public static Intent putProfileId(Intent intent, String profileId) {
        // A null or empty id adds no extra, so the receiver falls back to the active profile.
        if (intent != null && !TextUtils.isEmpty(profileId)) {
            intent.putExtra(EXTRA_PROFILE_ID, profileId);
        }
        return intent;
    }

    public static void configure(PreferenceManager preferenceManager, Context context,
                                 String profileId) {
        // Null arguments leave the manager's current file unchanged.
        if (preferenceManager == null || context == null) {
            return;
        }
        preferenceManager.setSharedPreferencesName(getPreferencesName(context, profileId));
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
    }

    // ---- client profiles: "default" always exists, the others are listed in the global file ----

    public static String getActiveProfileId(Context context) {
        String id = getGlobalPrefs(context).getString("active_profile", "default");
        return profileIds(context).contains(id) ? id : "default";
    }

    public static ClientProfile getActiveProfile(Context context) {
        return loadProfile(context, getActiveProfileId(context));
    }

    /** The default profile first, then the others by name. */
    public static ArrayList<ClientProfile> listProfiles(Context context) {
        ArrayList<ClientProfile> profiles = new ArrayList<>();
        profiles.add(loadProfile(context, "default"));
        for (String id : getGlobalPrefs(context).getStringSet("profile_ids", new HashSet<>())) {
            profiles.add(loadProfile(context, id));
        }
        profiles.sort(new ItemComparator(0));
        return profiles;
    }

    /**
     * Adds a profile called name; with copy set it starts with the entries of the settings file
     * settings. Null when the name is blank or another profile has it.
     */
    public static ClientProfile createProfile(Context context, String name, String settings, boolean copy) {
        String title = name != null ? name.trim() : "";
        if (title.isEmpty()) {
            return null;
        }
        for (ClientProfile profile : listProfiles(context)) {
            if (profile.name.equalsIgnoreCase(title)) {
                return null;
            }
        }
        Set<String> ids = profileIds(context);
        String base = toThemeId(title), id = base;
        for (int suffix = 2; ids.contains(id) || id.equalsIgnoreCase("default"); suffix++) {
            id = base + "_" + suffix;
        }
        ids.remove("default");
        ids.add(id);
        getGlobalPrefs(context).edit().putStringSet("profile_ids", ids).putString("profile_name_" + id, title).commit();
        if (copy && settings != null) {
            SharedPreferences.Editor editor = openProfilePrefs(context, id).edit();
            for (Map.Entry<String, ?> entry : context.getSharedPreferences(settings, Context.MODE_PRIVATE).getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
                else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
                else if (value instanceof String) editor.putString(entry.getKey(), (String) value);
                else if (value instanceof Set) editor.putStringSet(entry.getKey(), new HashSet<>((Set<String>) value));
            }
            editor.commit();
        }
        return loadProfile(context, id);
    }

    /** Removes a profile and empties its file; the default profile stays. False when nothing was removed. */
    public static boolean deleteProfile(Context context, String id) {
        Set<String> ids = profileIds(context);
        ids.remove("default");
        if ("default".equals(id) || !ids.remove(id)) {
            return false;
        }
        SharedPreferences global = getGlobalPrefs(context);
        SharedPreferences.Editor editor = global.edit().putStringSet("profile_ids", ids).remove("profile_name_" + id);
        if (id.equals(global.getString("active_profile", null))) {
            editor.remove("active_profile");
        }
        editor.commit();
        openProfilePrefs(context, id).edit().clear().commit();
        return true;
    }

    private static Set<String> profileIds(Context context) {
        Set<String> ids = new HashSet<>(getGlobalPrefs(context).getStringSet("profile_ids", new HashSet<>()));
        ids.add("default");
        return ids;
    }

    private static ClientProfile loadProfile(Context context, String id) {
        boolean isDefault = "default".equals(id);
        String name = getGlobalPrefs(context).getString("profile_name_" + id, isDefault ? "Default" : id);
        return new ClientProfile(id, name, isDefault, getPreferencesName(context, id));
    }

    // ---- settings read in several places ----

    /** The gender as its status-mode bits (int "gender"; the preference screen writes it). */
    public static int getGenderMode(SharedPreferences prefs) {
        return prefs.getInt("gender", 0);
    }

    /** The status mode sent to the server: the status (0 available, 1 away, 2 question) with the gender bits. */
    public static int applyGenderMode(int statusMode, int genderMode) {
        return statusMode | genderMode;
    }

    /** A list preference kept "gender" as text; it is a number now. */
    private static void migrateLegacyGenderPreference(SharedPreferences prefs) {
        Object gender = prefs.getAll().get("gender");
        if (gender instanceof String) {
            int value;
            try {
                value = Integer.parseInt((String) gender);
            } catch (NumberFormatException e) {
                value = 0;
            }
            prefs.edit().putInt("gender", value).apply();
        }
    }

    public static boolean isMicrophoneSharing(SharedPreferences prefs) {
        return prefs.getBoolean("microphone_sharing_checkbox", false);
    }

    /** Invisible character that this app's client name carries, so its users are told apart. */
    public static final String CLIENT_MARKER = "\u2063";

    /** True for a user whose client is this app (its client name carries CLIENT_MARKER). */
    public static boolean isSupportedClient(String clientName) {
        return clientName != null && clientName.contains(CLIENT_MARKER);
    }

    /** A client name without the invisible (format) characters that may mark it. */
    public static String removeInvisibleMarker(String clientName) {
        if (clientName == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(clientName.length());
        for (int i = 0; i < clientName.length(); i++) {
            char c = clientName.charAt(i);
            if (Character.getType(c) != Character.FORMAT) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- per server, in the profile's file ----

    private static String serverKey(ServerEntry entry) {
        return entry == null ? "" : entry.ipaddr + "_" + entry.tcpport;
    }

    public static void saveServerStatusMessage(Context context, String profileId, ServerEntry entry, String message) {
        openProfilePrefs(context, profileId).edit().putString("statusmsg_" + serverKey(entry), message).apply();
    }

    /** Keeps the channel joined on the entry's server and its password, for restoreLastChannel. */
    public static void saveLastChannel(Context context, String profileId, ServerEntry entry, String channel, String password) {
        openProfilePrefs(context, profileId).edit().putString("last_channel_" + serverKey(entry), channel)
                .putString("last_chanpasswd_" + serverKey(entry), password).apply();
    }

    /**
     * Gives the entry the status message kept for its server and, when it remembers the last
     * channel, that channel and its password (keys "last_channel_" and "last_chanpasswd_" + server).
     */
    public static void restoreLastChannel(Context context, String profileId, ServerEntry entry) {
        if (entry == null) {
            return;
        }
        SharedPreferences prefs = openProfilePrefs(context, profileId);
        String key = serverKey(entry);
        entry.statusmsg = prefs.getString("statusmsg_" + key, entry.statusmsg);
        String channel = prefs.getString("last_channel_" + key, "");
        if (entry.rememberLastChannel && !channel.isEmpty()) {
            entry.channel = channel;
            entry.chanpasswd = prefs.getString("last_chanpasswd_" + key, "");
        }
    }

    // ---- the server directory ----

    private static final String DIRECTORY_URL = "https://www.directory.example/directory.php";

    /**
     * Setting that points the web services the code calls at a fixed host (join-code directory,
     * publishing, web login, feedback, telemetry, update check) at another one, e.g. this machine's: a base URL such as
     * "http://127.0.0.1:8080", from the system property of this name, else the global preference.
     */
    public static final String WEB_SERVICES_URL = "web_services_url";

    /** The fixed URL, or its path and query on the host that WEB_SERVICES_URL names. */
    public static String serviceUrl(Context context, String url) {
        String base = hostSetting(context, WEB_SERVICES_URL);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Setting that points the end-to-end relay (the code calls it at a fixed host) at another one, e.g. this
     * machine's stand-in: a WebSocket URL such as "ws://127.0.0.1:8081", from the system property of this name,
     * else the global preference.
     */
    public static final String RELAY_URL = "relay_url";

    /** The relay's WebSocket URL: the fixed one, unless RELAY_URL names another. */
    public static String relayUrl(Context context, String url) {
        String relay = hostSetting(context, RELAY_URL);
        return TextUtils.isEmpty(relay) ? url : relay;
    }

    /** A setting that points a fixed host elsewhere: the system property of its name, else the global preference. */
    private static String hostSetting(Context context, String name) {
        String value = System.getProperty(name);
        if (TextUtils.isEmpty(value) && context != null) {
            value = getGlobalPrefs(context).getString(name, "");
        }
        return value;
    }

    /** Tells the web services which client asks: "client=...&version=...&os=Android&osversion=...". */
    public static String buildClientQuery(Context context) {
        return "client=" + encode(context.getPackageName()) + "&version=" + encode(BuildConfig.VERSION_NAME)
                + "&os=Android&osversion=" + Build.VERSION.SDK_INT;
    }

    /** Where a server entry is posted to get a join code; needs the web login's username and token. */
    public static String buildJoinCodeUrl(Context context, String username, String token) {
        return serviceUrl(context, DIRECTORY_URL) + "?action=newjoincode&" + buildClientQuery(context)
                + "&username=" + encode(username) + "&token=" + encode(token);
    }

    /** Where a server entry is posted to list it publicly; needs the web login's username and token. */
    public static String buildPublishUrl(Context context, String username, String token) {
        return serviceUrl(context, DIRECTORY_URL) + "?action=publish&" + buildClientQuery(context)
                + "&username=" + encode(username) + "&token=" + encode(token);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sound themes: one "<event>.wav" per sound event ----

    public static final String[] soundEvents = {
        "logged_on", "logged_off", "newuser", "removeuser", "serverlost", "user_msg", "user_msg_sent", "typing",
        "channel_msg", "channel_msg_sent", "broadcast_msg", "hotkey", "videosession", "desktopsession",
        "desktopaccessreq", "fileupdate", "filetx_complete", "questionmode", "vox_enable", "vox_disable",
        "vox_me_enable", "vox_me_disable", "voiceact_on", "voiceact_off", "mute_all", "unmute_all",
        "txqueue_start", "txqueue_stop", "intercept", "interceptEnd"
    };

    private static final Pattern PROFILE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,64}");

    /** Ids of profiles and themes name files: 1 to 64 letters, digits, '_' or '-'. */
    public static boolean isValidProfileName(String name) {
        return name != null && PROFILE_NAME.matcher(name).matches();
    }

    /** A valid id made from a name: lower case, other characters as '_', at most 48 long. */
    public static String toThemeId(String name) {
        String id = (name != null ? name : "").trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "_")
                .replaceAll("^_+|_+$", "");
        if (id.length() > 48) {
            id = id.substring(0, 48);
        }
        return id.isEmpty() ? "theme" : id;
    }

    /** "<event>.wav" for a file named after a sound event with an audio extension (any case), else null. */
    public static String matchSoundEvent(String fileName) {
        if (fileName == null || fileName.startsWith(".")) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0 || !Arrays.asList("wav", "ogg", "mp3", "m4a").contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT))) {
            return null;
        }
        String base = fileName.substring(0, dot);
        for (String event : soundEvents) {
            if (event.equalsIgnoreCase(base)) {
                return event + ".wav";
            }
        }
        return null;
    }

    /** The sound files of a theme folder, by name. */
    public static List<File> listSoundFiles(File directory) {
        ArrayList<File> sounds = new ArrayList<>();
        File[] files = directory != null ? directory.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && matchSoundEvent(file.getName()) != null) {
                    sounds.add(file);
                }
            }
        }
        sounds.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return sounds;
    }

    /** The entries of a theme archive that are sounds, by "<event>.wav"; folders in the archive are ignored. */
    public static Map<String, ZipEntry> collectThemeSounds(ZipFile zip) throws IOException {
        LinkedHashMap<String, ZipEntry> sounds = new LinkedHashMap<>();
        for (ZipEntry entry : Collections.list(zip.entries())) {
            if (entry.isDirectory()) {
                continue;
            }
            String event = matchSoundEvent(entry.getName().substring(entry.getName().lastIndexOf('/') + 1));
            if (event != null && sounds.put(event, entry) != null) {
                throw new IOException("Duplicate sound event");
            }
        }
        return sounds;
    }

    /**
     * Writes the sound in source as a 16-bit PCM wav file: a wav file is copied, any other format is
     * decoded with the platform's decoders.
     */
    public static void convertToWav(File source, File target) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (InputStream input = new FileInputStream(source)) {
            read = input.read(head);
        }
        if (read == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF") && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            try (InputStream input = new FileInputStream(source)) {
                SoundThemeStore.copyToFile(input, target, 64L * 1024L * 1024L);
            }
            return;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(source.getPath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = track;
                }
            }
            if (format == null) {
                throw new IOException("No audio in file");
            }
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            for (int idle = 0; idle < 200; ) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        inputDone = size < 0;
                        codec.queueInputBuffer(in, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    rate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(out, false);
                    if (pcm.size() > 64 * 1024 * 1024) {
                        throw new IOException("Sound is too long");
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        writeWav(target, pcm.toByteArray(), rate, channels);
                        return;
                    }
                    idle = 0;
                } else {
                    idle++;
                }
            }
            throw new IOException("Decoder stalled");
        } catch (RuntimeException e) {
            throw new IOException("Unable to decode sound", e);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private static void writeWav(File target, byte[] pcm, int rate, int channels) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.length).put("WAVE".getBytes("US-ASCII"))
                .put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes("US-ASCII")).putInt(pcm.length);
        try (OutputStream output = new FileOutputStream(target)) {
            output.write(header.array());
            output.write(pcm);
        } catch (IOException e) {
            target.delete();
            throw e;
        }
    }
}
