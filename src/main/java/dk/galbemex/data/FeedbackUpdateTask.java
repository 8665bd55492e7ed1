/*
 * Runs one of three jobs chosen by mode, each reading its inputs from four untyped Object fields
 * whose meaning depends on that mode. Mode 0 POSTs a user's ticket reply as JSON and posts the
 * outcome to the FeedbackUtils main handler. Mode 1 dismisses a dialog and hands a downloaded APK
 * to the system installer. Any other mode shows an update dialog on a live activity, or a
 * notification when the app is in the background, and then reports the result to the listener. The
 * casts in run must match the constructor arguments, or a ClassCastException is thrown. Mode 0
 * does blocking network I/O, so it must not run on Android's main thread.
 */
package dk.galbemex.data;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import dk.galbemex.gui.ServerListActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testing.mrido1.gui.R;

import app.listeners.TicketCallback;

// mode 0: send a feedback reply, 1: install a downloaded APK, otherwise: announce an available update
public final class FeedbackUpdateTask implements Runnable {
    /**
     * Picks the branch in run: 0, 1, or any other value for the update announcement; the typed
     * four-argument constructor always sets 2.
     */
    public final int mode;

    /**
     * These four slots are reused per mode. Mode 0: context is a Context, first is the ticket id,
     * second is the message, callback is a TicketCallback. Mode 1: context holds the
     * UpdateManager, first a Dialog, second an Activity, callback the APK File. Otherwise: first
     * is an UpdateManager, second an UpdateInfo, context a Context, callback an
     * UpdateCheckListener.
     */
    public final Object first;
    public final Object second;
    public final Object context;
    public final Object callback;

    /**
     * Typed entry point for the update announcement; fixing mode at 2 routes run to the default
     * branch.
     */
    public FeedbackUpdateTask(UpdateManager manager, UpdateInfo info, Context context, UpdateCheckListener callback) {
        super();

        this.first = manager;
        this.second = info;
        this.context = context;
        this.callback = callback;

        this.mode = 2;
    }

    /**
     * Nothing is checked here; the caller must pass objects whose types match the casts that run
     * performs for the given id.
     */
    public FeedbackUpdateTask(Object context, Object first, Object second, Object callback, int id) {
        super();

        this.mode = id;

        this.context = context;
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Context context = (Context) this.context;
                String ticketId = (String) this.first;
                String message = (String) this.second;
                TicketCallback callback = (TicketCallback) this.callback;
                Handler handler = FeedbackUtils.mainHandler;
                HttpURLConnection conn = null;
                try {
                    // The request bundles the installation id from FeedbackUtils with the ticket
                    // id and the message text.
                    FeedbackManager.UserReplyRequest request = new FeedbackManager.UserReplyRequest();
                    request.clientId = FeedbackUtils.getInstallationId(context);
                    request.ticketId = ticketId;
                    request.message = message;

                    com.google.gson.Gson gson = FeedbackUtils.gson;
                    String jsonPayload = gson.toJson(request);
                    // Encoding once up front gives the exact byte count that fixed-length
                    // streaming needs below.
                    byte[] payloadBytes = jsonPayload.getBytes(StandardCharsets.UTF_8);

                    URL url = new URL(ClientPrefs.serviceUrl(context, "https://service.example/api/teamtalk/feedback/replies"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    // Fixed-length mode sends the UTF-8 byte count as Content-Length instead of
                    // buffering or chunking the body, so exactly that many bytes must be written.
                    conn.setFixedLengthStreamingMode((int) payloadBytes.length);

                    OutputStream os = conn.getOutputStream();
                    // This works like try-with-resources: if the write fails, the stream is
                    // closed, any close error is attached as suppressed, and the original error
                    // goes to the outer catch.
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
                    // getResponseCode sends the request and blocks until the status arrives or the
                    // 15-second read timeout fires.
                    int code = conn.getResponseCode();
                    // Any 2xx counts as success, for example 200 or 201. Other codes skip the body
                    // and post only the status code.
                    if (code >= 200 && code < 300) {
                        InputStream is = conn.getInputStream();
                        try (BufferedInputStream bis = new BufferedInputStream(is)) {
                            byte[] bytes = FeedbackUtils.readAllBytes(bis);
                            String responseBody = new String(bytes, StandardCharsets.UTF_8);
                            // Gson returns null for an empty body, and that null is passed on
                            // unchanged in the ResultPost.
                            FeedbackManager.GenericResponse genericResponse = (FeedbackManager.GenericResponse) gson.fromJson(responseBody, FeedbackManager.GenericResponse.class);
                            handler.post(new ResultPost(genericResponse, 0, callback));
                        }
                    } else {
                        // The non-2xx status is packaged with the tag 2 and the callback and
                        // handed to the main handler.
                        handler.post(new DispatchRunnable(code, 2, callback));
                    }
                } catch (Exception e) {
                    // Exceptions from a bad URL, I/O, timeouts or JSON parsing are posted rather
                    // than thrown, so none of them leaves run.
                    handler.post(new ResultPost(callback, e));
                } finally {
                    // Runs on every path once a connection exists, releasing it whether the
                    // request succeeded or failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return;
            }
            case 1: {
                UpdateManager manager = (UpdateManager) this.context;
                Dialog dialog = (Dialog) this.first;
                Activity activity = (Activity) this.second;
                File apkFile = (File) this.callback;

                // The dialog is dismissed first, so it does not stay open even when the install is
                // then skipped.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null activity or a missing file ends the task silently, with no log entry and
                // no callback.
                if (activity == null || !apkFile.exists()) {
                    return;
                }
                try {
                    android.content.pm.PackageManager pmManager = activity.getPackageManager();
                    // If the app may not install packages, the unknown-sources settings screen for
                    // this package is opened, and execution still continues straight on to the
                    // install intent.
                    if (!pmManager.canRequestPackageInstalls()) {
                        Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(settingsIntent);
                    }

                    Intent installIntent = new Intent("android.intent.action.VIEW");
                    // The APK is exposed as a content URI through the FileProvider whose authority
                    // is the package name plus .fileprovider. A file outside that provider's
                    // configured paths makes getUriForFile throw IllegalArgumentException, which
                    // is logged below.
                    Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // Flags 1 and 2 are the standard read and write URI grants, which let the
                    // installer open the content URI.
                    installIntent.addFlags(1);
                    installIntent.addFlags(2);
                    installIntent.addFlags(0x10000000); // FLAG_ACTIVITY_NEW_TASK
                    installIntent.addFlags(0x04000000); // FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivity(installIntent);
                } catch (Exception e) {
                    // Every failure in starting either activity is only logged; nothing is
                    // reported to a caller.
                    Log.e("AppUpdateManager", "Install APK failed: " + e.getMessage(), e);
                }
                return;
            }
            default: {
                UpdateManager manager = (UpdateManager) this.first;
                UpdateInfo info = (UpdateInfo) this.second;
                Context context = (Context) this.context;
                UpdateCheckListener callback = (UpdateCheckListener) this.callback;

                Activity activity = null;
                // UpdateManager's cache field is cast to a WeakReference to the current activity;
                // a null reference or a cleared one leaves activity null.
                java.lang.ref.WeakReference<Activity> ref = (java.lang.ref.WeakReference<Activity>) manager.cache;
                if (ref != null) {
                    activity = ref.get();
                }

                // Three outcomes are possible. A live, non-finishing activity gets the dialog.
                // With no usable activity while the app is in the background, a notification is
                // posted. With no usable activity while the app is in the foreground, nothing is
                // shown.
                if (activity != null && !activity.isFinishing()) {
                    manager.showUpdateDialog(activity, info);
                } else if (!dk.galbemex.gui.TeamTalkApplication.inForeground) {
                    Object systemServiceObj = context.getSystemService("notification");
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) systemServiceObj;
                    if (notificationManager != null) {
                        // Creating a channel that already exists does not fail, so this runs on
                        // every announcement; 4 is the high importance level.
                        android.app.NotificationChannel channel = new android.app.NotificationChannel("teamtalk_app_updates", context.getString(R.string.update_notif_channel_name), 4);
                        channel.setDescription(context.getString(R.string.update_notif_channel_desc));
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        notificationManager.createNotificationChannel(channel);

                        // Tapping the notification reopens ServerListActivity with the boolean
                        // extra trigger_update_dialog set to true.
                        Intent triggerIntent = new Intent(context, ServerListActivity.class);
                        triggerIntent.setFlags(0x14000000); // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK
                        triggerIntent.putExtra("trigger_update_dialog", true);

                        int pendingFlags = 0x0C000000; // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                        // With FLAG_UPDATE_CURRENT and a fixed request code, a repeated
                        // announcement reuses the existing PendingIntent and replaces its extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4101, triggerIntent, pendingFlags);

                        String title = context.getString(R.string.update_notif_title);
                        String body = context.getString(R.string.update_notif_text, info.versionName);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "teamtalk_app_updates");
                        builder.setSmallIcon(R.drawable.teamtalk_blue);
                        builder.setContentTitle(title);
                        builder.setContentText(body);
                        builder.setAutoCancel(true);
                        builder.setPriority(1);
                        builder.setContentIntent(pendingIntent);

                        // Notifying with the same fixed id replaces an earlier update notification
                        // instead of adding another one.
                        notificationManager.notify(4101, builder.build());
                    }
                }

                // The listener is told that an update exists with a null third argument, even when
                // no dialog or notification appeared.
                if (callback != null) {
                    callback.onUpdateCheckResult(true, info, null);
                }
                return;
            }
        }
    }
}
