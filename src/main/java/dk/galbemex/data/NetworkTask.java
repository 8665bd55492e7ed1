/*
 * Runs one of four background jobs chosen by mode, reading its inputs from three untyped Object
 * fields. Mode 0 POSTs a telemetry heartbeat, records when it succeeded, may queue an
 * unread-replies task and flushes pending crash reports. Mode 1 fetches an update manifest,
 * compares version codes, stores or clears the pending update and posts the outcome to the
 * UpdateManager's handler. Mode 2 and any other mode delegate to CrashReportManager. Modes 0 and 1
 * block on HTTP, so the task must run on a worker thread.
 */
package dk.galbemex.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

// mode 0: telemetry heartbeat, 1: update check, 2 and otherwise: crash report uploads
public final class NetworkTask implements Runnable {
    /**
     * 0 and 1 select the HTTP jobs, 2 a crash upload, and any other value an event upload.
     */
    public final int mode;

    /**
     * Slot meaning depends on mode. Mode 0 uses a Context, a nickname String and a Runnable. Mode
     * 1 uses a Context, the UpdateManager in nickname and an UpdateCheckListener. Mode 2 uses a
     * Throwable in context and two Strings. Other modes use two Strings and a Map in callback.
     */
    public final Object context;
    public final Object nickname;
    public final Object callback;

    /**
     * Both constructors fill the same three slots and differ only in argument order; this one
     * types nickname as a String.
     */
    public NetworkTask(int id, Object context, Object callback, String nickname) {
        super();

        this.mode = id;

        this.context = context;
        this.nickname = nickname;
        this.callback = callback;
    }

    /**
     * Takes nickname first and accepts any object there, which mode 1 needs for the UpdateManager.
     */
    public NetworkTask(Object nickname, Object context, Object callback, int id) {
        super();

        this.mode = id;

        this.nickname = nickname;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Context context = (Context) this.context;
                String nickname = (String) this.nickname;
                Runnable callback = (Runnable) this.callback;
                HttpURLConnection conn = null;
                try {
                    String clientId = FeedbackUtils.getInstallationId(context);
                    FeedbackManager.TelemetryRequest telemetryRequest = new FeedbackManager.TelemetryRequest();
                    telemetryRequest.clientId = clientId;
                    telemetryRequest.deviceId = FeedbackUtils.getAndroidId(context);
                    // The reported app version is a fixed string, unlike the update check, which
                    // reads the installed version code from the package manager.
                    telemetryRequest.appVersion = "5.23.14";
                    telemetryRequest.osVersion = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                    telemetryRequest.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                    // Only the language code is sent, for example en for an en_US locale.
                    telemetryRequest.locale = Locale.getDefault().getLanguage();
                    telemetryRequest.nickname = nickname;

                    com.google.gson.Gson gson = FeedbackUtils.gson;
                    String telemetryJson = gson.toJson(telemetryRequest);
                    byte[] payloadBytes = telemetryJson.getBytes(StandardCharsets.UTF_8);

                    URL url = new URL(ClientPrefs.serviceUrl(context, "https://service.example/api/teamtalk/telemetry/ping"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Connection", "keep-alive");

                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode((int) payloadBytes.length);

                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(payloadBytes);
                    } catch (Throwable stackTrace) {
                        try {
                            os.close();
                        } catch (Throwable throwable) {
                            stackTrace.addSuppressed(throwable);
                        }
                        throw stackTrace;
                    }
                    os.close();
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        InputStream is = conn.getInputStream();
                        try (BufferedInputStream bis = new BufferedInputStream(is)) {
                            byte[] bytes = FeedbackUtils.readAllBytes(bis);
                            String json = new String(bytes, StandardCharsets.UTF_8);
                            FeedbackManager.TelemetryResponse telemetryResponse = (FeedbackManager.TelemetryResponse) gson.fromJson(json, FeedbackManager.TelemetryResponse.class);
                            // A positive unreadReplies count queues UnreadRepliesTask on the
                            // shared executor with the application context. A count of zero or
                            // less, or a null response, does nothing.
                            if (telemetryResponse != null && telemetryResponse.unreadReplies > 0) {
                                Context appContext = context.getApplicationContext();
                                FeedbackUtils.executor.execute(new UnreadRepliesTask(appContext, 0));
                            }
                        }
                        // The heartbeat time and the crash-report flush happen only after a 2xx
                        // response, so a failed ping leaves both untouched.
                        context.getSharedPreferences("tt_feedback_prefs", 0).edit()
                                .putLong("last_heartbeat_time", System.currentTimeMillis()).apply();
                        CrashReportManager.flushOnHeartbeat(context);
                    } else {
                        // Non-2xx responses are dropped without logging. The connection is closed
                        // here because the finally block of this branch does not disconnect.
                        conn.disconnect();
                    }
                } catch (Throwable e) {
                    Log.w("FeedbackManager", "Heartbeat failed: " + e.getMessage());
                    if (conn != null) {
                        conn.disconnect();
                    }
                } finally {
                    // The callback runs on this worker thread after every outcome, success or
                    // failure.
                    if (callback != null) {
                        callback.run();
                    }
                }
                return;
            }
            case 1: {
                UpdateManager manager = (UpdateManager) this.nickname;
                Context context = (Context) this.context;
                UpdateCheckListener callback = (UpdateCheckListener) this.callback;
                // All results of the check are posted to the UpdateManager's handler, which is
                // cast from an untyped field.
                Handler handler = (Handler) manager.mainHandler;

                HttpURLConnection conn = null;
                try {
                    URL url = new URL(ClientPrefs.serviceUrl(context, "https://service.example/teamtalk/app/update.json"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // These 5-second timeouts are shorter than the 15 seconds used for telemetry.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    int responseCode = conn.getResponseCode();
                    // Only exactly 200 is accepted, so even 204 is posted as a failure with tag 0.
                    // The early return still passes through finally, which disconnects.
                    if (responseCode != 200) {
                        handler.post(new DispatchRunnable(responseCode, 0, callback));
                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    InputStream is = conn.getInputStream();
                    try {
                        // InputStreamReader uses the platform default charset here, which is UTF-8
                        // on Android.
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        try {
                            String line;
                            while ((line = br.readLine()) != null) {
                                // Line breaks are dropped. Valid JSON has no raw newlines inside
                                // string values, so parsing is unaffected.
                                sb.append(line);
                            }
                            // The streams are closed as soon as the body is read and before
                            // parsing; the catch blocks below close them again only if something
                            // fails.
                            br.close();
                            if (is != null) {
                                is.close();
                            }

                            JSONObject json = new JSONObject(sb.toString());
                            // getInt and getString throw JSONException if any of the four keys is
                            // missing, and that ends in the outer catch as a failed check.
                            int remoteVersionCode = json.getInt("versionCode");
                            String remoteVersionName = json.getString("versionName");
                            String apkUrl = json.getString("apkUrl");
                            String changelog = json.getString("changelog");

                            // If the installed version cannot be read, 0 is kept, so any positive
                            // remote code, such as 5, counts as newer.
                            int localVersionCode = 0;
                            try {
                                android.content.pm.PackageManager pm = context.getPackageManager();
                                String packageName = context.getPackageName();
                                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                                localVersionCode = packageInfo.versionCode;
                            } catch (Exception e) {
                            }

                            // The check time is stored once the manifest has parsed, whether or
                            // not an update is found; failed checks leave it unchanged.
                            context.getSharedPreferences("tt_update_prefs", 0).edit()
                                    .putLong("last_check_time", System.currentTimeMillis()).apply();

                            // The comparison is strict: remote 42 against local 41 announces an
                            // update, while an equal or lower remote code clears any stored
                            // pending update.
                            if (remoteVersionCode > localVersionCode) {
                                UpdateInfo info = new UpdateInfo(remoteVersionCode, remoteVersionName, apkUrl, changelog);
                                UpdateManager.savePendingUpdate(context, info);

                                // The announcement is posted to the main thread through
                                // FeedbackUpdateTask's typed constructor, whose default branch
                                // shows the dialog or the notification.
                                handler.post(new FeedbackUpdateTask(manager, info, context, callback));
                            } else {
                                UpdateManager.clearPendingUpdate(context);

                                handler.post(new DispatchRunnable2(0, callback));
                            }
                        } catch (Throwable readError) {
                            try {
                                br.close();
                            } catch (Throwable closeError) {
                                readError.addSuppressed(closeError);
                            }

                            throw readError;
                        }
                    } catch (Throwable streamError) {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                streamError.addSuppressed(closeError);
                            }
                        }

                        throw streamError;
                    }
                } catch (Exception e) {
                    Log.w("AppUpdateManager", "Update check failed: " + e.getMessage());
                    // Every Exception, including JSON errors, is logged and then posted with the
                    // tag 6 to the listener.
                    handler.post(new ResultPost(callback, 6, e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return;
            }
            case 2:
                // Mode 2 passes the Throwable from the context slot, then the Strings from
                // nickname and callback.
                CrashReportManager.reportCrash((Throwable) this.context, (String) this.nickname, (String) this.callback);
                return;
            default:
                // Other modes pass nickname first, then context, then the Map from callback, which
                // is a different order from mode 2.
                CrashReportManager.reportEvent((String) this.nickname, (String) this.context, (Map) this.callback);
                return;
        }
    }
}
