/*
 * run blocks on network I/O and hands every result back by posting to a Handler instead of calling
 * listeners or views directly. The kind value picks the job. 0 builds a JSON ticket from device
 * details plus the four caller strings, POSTs it, and reports through a FeedbackCallback. Any
 * other kind streams a URL to a file, posts progress to a ProgressBar, and ends by posting a
 * FeedbackUpdateTask whether or not the download succeeded. The untyped fields are cast per branch
 * outside the try blocks, so objects of the wrong type make run throw ClassCastException.
 */
package dk.galbemex.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.listeners.FeedbackCallback;

import dk.galbemex.gui.BuildConfig;

/**
 * Kind 0 sends a feedback ticket (owner a Context; type, subject, message, contact) and hands the
 * answer to a FeedbackCallback. Kind 1 downloads an update's APK (owner the UpdateManager; the URL,
 * the destination file, the progress bar, the progress dialog and the activity) and then installs it.
 */
public final class FeedbackSubmitTask implements Runnable {
    static final String SUBMIT_URL = "https://service.example/api/feedback/submit";

    /**
     * Selects the branch of run: 0 submits feedback, and every other value downloads.
     */
    public final int kind;
    /**
     * These fields carry no fixed type; each branch of run casts them to what it needs.
     */
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object target;

    /**
     * first is typed String because both branches read it as a string: the feedback type, or the
     * download URL.
     */
    public FeedbackSubmitTask(Object owner, String first, Object second, Object third, Object fourth, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) owner;
                FeedbackCallback callback = (FeedbackCallback) target;
                // The callback is reached only through posts to FeedbackUtils.mainHandler, never
                // called from this method directly.
                Handler handler = FeedbackUtils.mainHandler;
                HttpURLConnection conn = null;
                try {
                    FeedbackManager.FeedbackSubmitRequest request = new FeedbackManager.FeedbackSubmitRequest();
                    // The installation id and Android id are read on each submission; the other
                    // device fields come from Build and BuildConfig.
                    request.clientId = FeedbackUtils.getInstallationId(context);
                    request.deviceId = FeedbackUtils.getAndroidId(context);
                    request.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                    request.appVersion = BuildConfig.VERSION_NAME;
                    request.osVersion = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                    request.type = (String) first;
                    request.subject = (String) second;
                    request.message = (String) third;
                    request.contact = (String) fourth;
                    // The request is serialized to bytes once, so its exact length is known before
                    // the connection is opened.
                    byte[] payloadBytes = FeedbackUtils.gson.toJson(request).getBytes(StandardCharsets.UTF_8);

                    conn = (HttpURLConnection) new URL(ClientPrefs.serviceUrl(context, SUBMIT_URL)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    // This must be set before getOutputStream. It sends a fixed Content-Length
                    // equal to the UTF-8 byte count instead of buffering the body, so the bytes
                    // written next must match it.
                    conn.setFixedLengthStreamingMode(payloadBytes.length);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(payloadBytes);
                    }
                    int code = conn.getResponseCode();
                    // Any 2xx body is parsed as a FeedbackSubmitResponse; other statuses skip the
                    // body and hand the code to DispatchRunnable.
                    if (code >= 200 && code < 300) {
                        try (BufferedInputStream bis = new BufferedInputStream(conn.getInputStream())) {
                            String body = new String(FeedbackUtils.readAllBytes(bis), StandardCharsets.UTF_8);
                            FeedbackManager.FeedbackSubmitResponse response = FeedbackUtils.gson.fromJson(body, FeedbackManager.FeedbackSubmitResponse.class);
                            if (response != null && response.success) {
                                handler.post(() -> callback.onSuccess(response.ticketId));
                            } else {
                                // Gson yields null for an empty body, so a null response, or
                                // success false without an error string, reports "Empty response".
                                String error = response != null && response.error != null ? response.error : "Empty response";
                                handler.post(() -> callback.onError(error));
                            }
                        }
                    } else {
                        handler.post(new DispatchRunnable(code, 3, callback));
                    }
                    // This line runs only when no exception occurred; the catch below disconnects
                    // on its own path.
                    conn.disconnect();
                } catch (Exception e) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Any exception from URL parsing through JSON parsing ends here and goes to
                    // the callback wrapped in a ResultPost.
                    handler.post(new ResultPost(callback, 1, e));
                }
                return;
            }
            default: {
                UpdateManager manager = (UpdateManager) owner;
                String url = (String) first;
                File apkFile = (File) second;
                ProgressBar progressBar = (ProgressBar) third;
                Dialog progressDialog = (Dialog) fourth;
                Activity activity = (Activity) target;
                // UpdateManager's own handler carries both the progress posts and the final
                // FeedbackUpdateTask.
                Handler handler = (Handler) manager.mainHandler;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    // The 30 s read timeout applies to each blocking read, not to the whole
                    // download.
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    // Only exactly 200 is accepted; a 206, or a redirect status that was not
                    // followed, throws and leads to the delete in the catch.
                    if (code != 200) {
                        throw new IOException("HTTP " + code);
                    }
                    // This is -1 when the server sends no length; the loop then reports 0 percent
                    // throughout.
                    long total = conn.getContentLengthLong();
                    try (InputStream in = new BufferedInputStream(conn.getInputStream());
                         OutputStream out = new FileOutputStream(apkFile)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int shown = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // done is a long, so done * 100 does not overflow for large files. For
                            // total 2,000,000, 8,192 bytes give 819,200 / 2,000,000 = 0, and
                            // 20,480 bytes give 1.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only when the whole percent changes caps progress posts at
                            // about 101 per download, instead of one per buffer.
                            if (percent != shown) {
                                shown = percent;
                                handler.post(new DispatchRunnable(percent, 1, progressBar));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("AppUpdateManager", "Download failed: " + e.getMessage());
                    // Removes a partly written file so it is not taken for a finished download.
                    apkFile.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Closes the progress dialog and installs the APK; without a file nothing is installed.
                handler.post(new FeedbackUpdateTask(manager, progressDialog, activity, apkFile, 1));
            }
        }
    }
}
