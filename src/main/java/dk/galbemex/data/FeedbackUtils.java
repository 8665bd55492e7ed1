package dk.galbemex.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import dk.galbemex.gui.TicketDetailActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import testing.mrido1.gui.R;

/**
 * Central "feedback system" helper.
 * <p>
 * This class has two responsibilities:
 * 1) run the heartbeat ping in the background when it is due
 * 2) surface new ticket replies as Android notifications
 */
public abstract class FeedbackUtils {

    // One-thread executor for background work
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Handler bound to the main looper
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Returns the installation ID stored in SharedPreferences, creating it on first use.
     */
    public static synchronized String getInstallationId(Context context) {
        // The method is synchronized so two first calls cannot create and store two different ids.
        // Once stored, the id is returned unchanged.
        SharedPreferences prefs = context.getSharedPreferences("tt_feedback_prefs", Context.MODE_PRIVATE);
        String installId = prefs.getString("installation_id", null);

        if (TextUtils.isEmpty(installId)) {
            String androidId = getAndroidId(context);

            if (!TextUtils.isEmpty(androidId)) {
                // Hash it to anonymize it, with "teamtalk-" prepended
                String seed = "teamtalk-" + androidId;
                // nameUUIDFromBytes is deterministic, so the same device id always yields the same
                // installation id, even after the preferences are cleared. The random fallback
                // gives a new id each time it is created.
                installId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                installId = UUID.randomUUID().toString();
            }

            prefs.edit().putString("installation_id", installId).apply();
        }
        return installId;
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // Returns null for a missing or empty id, for this fixed value (compared
            // case-insensitively), and on any exception. The caller then falls back to a random
            // UUID.
            if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equalsIgnoreCase(id)) {
                return id;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Sends the heartbeat if the configured interval has passed since the last one.
     *
     * @param ctx      Any context; only the application context is used.
     * @param nickname Current nickname.
     */
    public static void sendHeartbeatIfDue(Context ctx, String nickname, Runnable cb) {
        // Only the application context is passed to the background task.
        Context app = ctx.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("tt_feedback_prefs", Context.MODE_PRIVATE);

        long lastPing = prefs.getLong("last_heartbeat_time", 0L);
        long now = System.currentTimeMillis();

        // Check every 7 minutes
        long thresholdMs = 7 * 60 * 1000;

        // 7 * 60 * 1000 = 420000 ms. A stored time of 0 (never pinged) is always due. When
        // skipped, the callback runs synchronously on the caller's thread; otherwise the task
        // receives it. The single-thread executor runs tasks one at a time in submission order.
        if (now - lastPing < thresholdMs) {
            // Too recent: report completion right away
            if (cb != null) cb.run();
            return;
        }

        // Ping the backend off the UI thread
        executor.execute(new NetworkTask(0, app, cb, nickname));
    }

    /**
     * Fires (or updates) a high-priority notification for a newly arrived support reply.
     */
    public static void showFeedbackNotification(Context context, FeedbackManager.ReplyItem reply) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        String channelId = "teamtalk_feedback_support_v2";
        // Creating a channel that already exists is allowed, but Android keeps the user's settings
        // for it, so the importance and vibration given here only apply on first creation.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                context.getString(R.string.feedback_notif_channel_name),
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(context.getString(R.string.feedback_notif_channel_desc));
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 250, 200, 250});
        channel.enableLights(true);
        nm.createNotificationChannel(channel);

        Intent intent = new Intent(context, TicketDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ticket_id", reply.ticketId);

        // The request code comes from the ticket id, so each ticket gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras for the same ticket.
        PendingIntent pending = PendingIntent.getActivity(
                context, Math.abs(reply.ticketId.hashCode()), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        String title = context.getString(R.string.feedback_notif_title);
        String body = reply.message;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.teamtalk_blue);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        // High priority
        builder.setPriority(1);
        // The default lights also set FLAG_SHOW_LIGHTS.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setVibrate(new long[]{0, 250, 200, 250});
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        // A hash of -12345 gives -345, then 345, then 4444. Ids range from 4099 to 5098. A new
        // reply to the same ticket replaces its notification, and tickets whose hashes match
        // modulo 1000 also share one.
        nm.notify(Math.abs(reply.ticketId.hashCode() % 1000) + 4099, builder.build());
    }

    /**
     * Reads to end of stream in 4096-byte chunks without closing the stream. An empty stream gives
     * an empty array.
     */
    public static byte[] readAllBytes(BufferedInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
