/*
 * Keeps crash and event reports as JSON files and later uploads them in one batch, deleting those
 * the report service accepts. init must run first: it sets the report folder and reads the enabled
 * switch, and until then keep and flushAsync do nothing. Each report is stamped with the
 * breadcrumb trail, device facts and a clock-based id, then written under the class lock.
 * flushAsync gathers the kept files into one body and hands it to the single-thread executor.
 * There processPayload posts it and, on success, queues processReportIds to delete those ids.
 */
package dk.galbemex.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import dk.galbemex.gui.BuildConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash and event reports. Each report is kept as a file under files/crash_reports, a crash report as
 * "id.json" and an event report as "id.log", until the report service takes it. Every report carries the
 * last breadcrumbs (screens and app events).
 */
public final class CrashReportManager {
    static final String REPORT_URL = "https://service.example/api/crash/report";
    static final int MAX_BREADCRUMBS = 30;
    /**
     * Every thread that leaves a breadcrumb shares this deque, and each access locks on the deque
     * itself. It never holds more than MAX_BREADCRUMBS entries.
     */
    static final ArrayDeque<String> breadcrumbs = new ArrayDeque<>();
    /**
     * There is one worker thread, so posting a batch and deleting its files run one after another
     * in queue order.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by init; processPayload passes it to ClientPrefs.serviceUrl to resolve the upload
     * address.
     */
    static Context context;
    static File reportDir;
    static boolean enabled = true;

    /** The reports of one upload: their ids and the request body. */
    public static final class CrashPayload {
        public final long[] ids;
        public final String body;

        CrashPayload(long[] ids, String body) {
            this.ids = ids;
            this.body = body;
        }
    }

    public static void init(Context context) {
        CrashReportManager.context = context;
        reportDir = new File(context.getFilesDir(), "crash_reports");
        // Reporting stays on unless the switch was saved as false; setReportingEnabled writes the
        // same key.
        enabled = context.getSharedPreferences("tt_crash_prefs", 0).getBoolean("reporting_enabled", true);
    }

    public static void setReportingEnabled(Context context, boolean on) {
        enabled = on;
        context.getSharedPreferences("tt_crash_prefs", 0).edit().putBoolean("reporting_enabled", on).apply();
    }

    public static void leaveBreadcrumb(String category, String message) {
        synchronized (breadcrumbs) {
            // At the limit the oldest entry goes first, so the trail holds only the last 30. Each
            // entry reads like "5000 ui: opened": the clock in milliseconds, then the category and
            // the message.
            if (breadcrumbs.size() == MAX_BREADCRUMBS) {
                breadcrumbs.removeFirst();
            }
            breadcrumbs.addLast(System.currentTimeMillis() + " " + category + ": " + message);
        }
    }

    /** Keeps a crash report. The crash handler calls it on the failing thread, so it writes at once. */
    public static void reportCrash(Throwable error, String crashId, String threadName) {
        try {
            JSONObject report = new JSONObject();
            report.put("crash_id", crashId);
            report.put("thread", threadName);
            report.put("exception", error.getClass().getName());
            report.put("message", error.getMessage());
            report.put("stack_trace", Log.getStackTraceString(error));
            keep(report, ".json");
        } catch (JSONException e) {
            Log.w("CrashReportManager", "Crash report failed: " + e.getMessage());
        }
    }

    public static void reportEvent(String name, String category, Map data) {
        try {
            JSONObject report = new JSONObject();
            report.put("event", name);
            report.put("category", category);
            // A null map leaves no data key, since org.json's put removes a key given null.
            report.put("data", data != null ? new JSONObject(data) : null);
            keep(report, ".log");
        } catch (JSONException e) {
            Log.w("CrashReportManager", "Event report failed: " + e.getMessage());
        }
    }

    static void keep(JSONObject report, String suffix) throws JSONException {
        // Before init, or with reporting off, the report is discarded silently.
        if (!enabled || reportDir == null) {
            return;
        }
        synchronized (breadcrumbs) {
            // The trail is copied under the deque's lock so that a breadcrumb added on another
            // thread cannot change it mid-copy.
            report.put("breadcrumbs", new JSONArray(breadcrumbs));
        }
        report.put("app_version", BuildConfig.VERSION_NAME);
        report.put("os_version", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        report.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        reportDir.mkdirs();
        // The class lock makes picking a free id and writing the file one step among callers.
        // flushAsync reads under the same lock, so it never sees a file this class is still
        // writing.
        synchronized (CrashReportManager.class) {
            // The id is the time of the report, made unique among the kept ones.
            long id = System.currentTimeMillis();
            // An id is free only when neither suffix uses it, so processReportIds can delete by id
            // alone; e.g. clock 5000 with 5000.log already kept gives 5001.
            while (new File(reportDir, id + ".json").exists() || new File(reportDir, id + ".log").exists()) {
                id++;
            }
            report.put("time", id);
            try (OutputStream out = new FileOutputStream(new File(reportDir, id + suffix))) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w("CrashReportManager", "Keeping report failed: " + e.getMessage());
            }
        }
    }

    /**
     * Both filters ignore the folder and test only the suffix that keep gave the file.
     */
    public static boolean matchesReportFile(File dir, String name) {
        return name.endsWith(".json");
    }

    public static boolean matchesLogFile(File dir, String name) {
        return name.endsWith(".log");
    }

    /** Sends the kept reports in the background (DispatchRunnable2 kind 2); the crash screen sends only the crash reports. */
    public static void flushAsync(Context context, boolean crashesOnly) {
        if (!enabled || reportDir == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        File[] reports = reportDir.listFiles(new CrashReportFilter(1));
        if (reports != null) {
            files.addAll(Arrays.asList(reports));
        }
        // The second list is read only when crashesOnly is false.
        File[] logs = crashesOnly ? null : reportDir.listFiles(new CrashReportFilter(0));
        if (logs != null) {
            files.addAll(Arrays.asList(logs));
        }
        if (files.isEmpty()) {
            return;
        }
        long[] ids = new long[files.size()];
        JSONArray list = new JSONArray();
        try {
            synchronized (CrashReportManager.class) {
                for (int i = 0; i < ids.length; i++) {
                    String name = files.get(i).getName();
                    // The id is the name before the last dot, e.g. "5001.json" gives 5001. A name
                    // that is not a number throws NumberFormatException, which abandons this
                    // flush.
                    ids[i] = Long.parseLong(name.substring(0, name.lastIndexOf('.')));
                    byte[] bytes = new byte[(int) files.get(i).length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(files.get(i)))) {
                        in.readFully(bytes);
                    }
                    try {
                        list.put(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                    } catch (JSONException e) {
                        // A partly written report cannot be sent; it is dropped so the others still go.
                        Log.w("CrashReportManager", "Dropping unreadable report " + name + ": " + e.getMessage());
                        files.get(i).delete();
                        ids[i] = -1;
                    }
                }
            }
            // The body is {"reports": [...]}, and ids keeps -1 in the slot of each dropped report.
            executor.execute(new DispatchRunnable2(2, new CrashPayload(ids, new JSONObject().put("reports", list).toString())));
        } catch (IOException | JSONException | NumberFormatException e) {
            Log.w("CrashReportManager", "Reading reports failed: " + e.getMessage());
        }
    }

    /** The telemetry heartbeat just reached the service: send everything that is kept. */
    public static void flushOnHeartbeat(Context context) {
        flushAsync(context, false);
    }

    /** Posts the reports; those the service takes (2xx) are removed, the others stay for the next flush. */
    public static void processPayload(CrashPayload payload) {
        HttpURLConnection conn = null;
        try {
            byte[] body = payload.body.getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(ClientPrefs.serviceUrl(context, REPORT_URL)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // Fixed-length streaming needs the exact byte count, which is why the body is encoded
            // before the connection opens.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // Deletion is queued on the executor rather than done here. On any other code or an
            // IOException the files stay for a later flush.
            if (code >= 200 && code < 300) {
                executor.execute(new DispatchRunnable2(1, payload.ids));
            }
        } catch (IOException e) {
            Log.w("CrashReportManager", "Sending reports failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Removes the kept reports with these ids. */
    public static void processReportIds(long[] ids) {
        for (long id : ids) {
            // The id carries no suffix, so both names are tried; only one can exist, because keep
            // never reuses an id across suffixes.
            new File(reportDir, id + ".json").delete();
            new File(reportDir, id + ".log").delete();
        }
    }
}
