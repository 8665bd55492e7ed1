/*
 * Drives the app's update, telemetry and feedback features end to end against LocalWebServer,
 * whose address reaches the app through the ClientPrefs.WEB_SERVICES_URL system property. setUp
 * resets app-wide static state and FileProvider's cached roots so each test starts fresh, and
 * tearDown clears the property and stops the server. The tests publish updates, replies and
 * failures through web.feedback, then check dialogs, toasts, notifications, started intents and
 * stored preferences. Because the app's network work finishes asynchronously, each check waits on
 * a condition with TestHost.waitFor. openTicket posts a ticket straight to the server so the reply
 * and notification tests have one to work with.
 */
package dk.galbemex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.stub.LocalWebServer;
import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.StandInHost;
import dk.galbemex.gui.TeamTalkApplication;
import dk.galbemex.gui.TicketDetailActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * Jobs 5 (app update), 6 (telemetry heartbeat, reply notifications), 41 (feedback and its history)
 * and 42 (a ticket's replies, auto refresh, reply). The host's part: the app's web services are the
 * local stand-in (LocalWebServer with its FeedbackServices) that ClientPrefs.WEB_SERVICES_URL points
 * at; the support's answers and a new app version are put there as its operators would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndUpdateTest extends StandInHost {
    /**
     * A fresh server for every test, created in setUp and stopped in tearDown.
     */
    private LocalWebServer web;
    private Application app;

    @Before
    public void setUp() throws Exception {
        web = new LocalWebServer();
        // Set before any activity or job is built, so every request the app makes goes to this
        // server.
        System.setProperty(ClientPrefs.WEB_SERVICES_URL, web.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Granted so that reply notifications can be posted; the telemetry test counts them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // App-wide state that outlives one test in the same JVM.
        UpdateManager.instance = null;
        TeamTalkApplication.resumedCount = 0;
        // FileProvider keeps the first test's directories as its roots; this test's are new.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM are not pointed at a stopped server.
        System.clearProperty(ClientPrefs.WEB_SERVICES_URL);
        web.stop();
    }

    /** Job 5: the launcher checks for an update, offers it, "Later" snoozes it, "Download" installs it. */
    @Test
    public void updateCheckDialogLaterDownloadInstall() throws Exception {
        // The offered version is one above the installed versionCode, so the app treats it as
        // newer.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // A 100,000-byte payload with varied content, so the final byte-for-byte comparison proves
        // that the whole file arrived.
        byte[] apk = new byte[100_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        web.feedback.publishUpdate(installed + 1, "9.9.1", "Faster joins", apk);
        // setup() runs create, start and resume; the automatic update check that follows produces
        // the offer dialog.
        ActivityController<ServerListActivity> controller = Robolectric.buildActivity(ServerListActivity.class).setup();
        ServerListActivity activity = controller.get();
        SharedPreferences prefs = app.getSharedPreferences("tt_update_prefs", 0);

        // The offer depends on a network reply, so the test waits for a showing AlertDialog.
        TestHost.waitFor("update dialog", () -> TestHost.latestDialog() instanceof AlertDialog && TestHost.latestDialog().isShowing());
        AlertDialog offer = TestHost.latestDialog();
        assertEquals("Version 9.9.1 is available", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Faster joins", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The offered version is recorded as pending before the user answers.
        assertEquals(installed + 1, prefs.getInt("pending_version_code", 0));

        // Later: snoozed for two hours, so coming back to the screen shows nothing.
        TestHost.press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        long snooze = prefs.getLong("snooze_until", 0);
        // 7,000,000 ms is just under two hours (7,200,000 ms), so this checks that the snooze ends
        // about two hours ahead.
        assertTrue(snooze > System.currentTimeMillis() + 7_000_000L);
        // A pause and resume repeats the on-resume check; during the snooze it must show no
        // dialog.
        controller.pause().resume();
        assertFalse(TestHost.latestDialog().isShowing());

        // Two hours later the pending update is offered again; Download fetches and installs it.
        prefs.edit().putLong("snooze_until", System.currentTimeMillis() - 1).commit();
        controller.pause().resume();
        AlertDialog again = TestHost.latestDialog();
        // A new dialog instance, not the dismissed offer shown again.
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
        TestHost.press(again, DialogInterface.BUTTON_POSITIVE);
        // Download replaces the offer with a progress dialog, which closes once the download is
        // done.
        Dialog progress = TestHost.latestDialog();
        assertNotSame(again, progress);
        TestHost.waitFor("install", () -> !progress.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The app may first send the user to allow installs from unknown sources; that intent is
        // skipped to reach the install intent.
        if ("android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(install.getAction())) {
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is stored as update.apk in the external cache directory, or in the internal one
        // when there is no external cache.
        File cacheDir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        assertArrayEquals(apk, Files.readAllBytes(new File(cacheDir, "update.apk").toPath()));
    }

    /** Job 5, its check from the launcher's menu: up to date, and a service that fails. */
    @Test
    public void updateCheckFromMenuUpToDateAndFailing() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Publishing the installed versionCode leaves nothing newer, so a check must report up to
        // date.
        web.feedback.publishUpdate(installed, "1.0", "", new byte[1]);
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // Waiting for last_check_time lets the automatic check finish before the menu check
        // starts, so the two do not race.
        TestHost.waitFor("automatic check", () -> app.getSharedPreferences("tt_update_prefs", 0).getLong("last_check_time", 0) > 0);

        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        TestHost.waitFor("up to date", () -> app.getString(R.string.update_up_to_date).equals(ShadowToast.getTextOfLatestToast()));

        // From here every request gets HTTP 500, so the next check shows the failure toast.
        web.feedback.failStatus = 500;
        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        TestHost.waitFor("check failed", () -> app.getString(R.string.update_check_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 6: the scheduled job sends the heartbeat and notifies the support's reply, which opens the ticket. */
    @Test
    public void telemetryJobHeartbeatAndReplyNotification() throws Exception {
        // The job must already be pending, scheduled by TeamTalkApplication.onCreate.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(TelemetryJobService.JOB_ID);
        assertNotNull(job);
        assertEquals(TelemetryJobService.class.getName(), job.getService().getClassName());
        String ticketId = openTicket("Echo", "I hear myself");
        web.feedback.reply(ticketId, "Turn on echo cancellation");

        TelemetryJobService service = Robolectric.buildService(TelemetryJobService.class).create().get();
        // True means the work goes on elsewhere and the job finishes later; the test waits for
        // that below.
        assertTrue(service.onStartJob(null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.waitFor("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        TestHost.waitFor("job finished", () -> shadowOf(service).getIsJobFinished());
        assertEquals(1, web.feedback.pings.size());
        // The heartbeat identifies the installation by the same id that openTicket puts on the
        // ticket.
        assertEquals(FeedbackUtils.getInstallationId(app), web.feedback.pings.get(0).get("client_id").getAsString());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Turn on echo cancellation", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens TicketDetailActivity for that ticket.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ticketId, open.getStringExtra("ticket_id"));

        // Delivered once; the next heartbeat is not due yet, and the job still finishes.
        TelemetryJobService again = Robolectric.buildService(TelemetryJobService.class).create().get();
        again.onStartJob(null);
        TestHost.waitFor("second job finished", () -> shadowOf(again).getIsJobFinished());
        // Still one ping: the heartbeat interval has not passed since the first run.
        assertEquals(1, web.feedback.pings.size());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /** Job 6, the service failing: no heartbeat is recorded as sent, nothing is notified, the job finishes. */
    @Test
    public void telemetryServerError() {
        web.feedback.failStatus = 500;
        TelemetryJobService service = Robolectric.buildService(TelemetryJobService.class).create().get();
        service.onStartJob(null);
        TestHost.waitFor("job finished", () -> shadowOf(service).getIsJobFinished());
        // After the failed send, last_heartbeat_time stays at its default of 0.
        assertEquals(0, app.getSharedPreferences("tt_feedback_prefs", 0).getLong("last_heartbeat_time", 0));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** Job 41: the form checks its fields, sends a ticket, shows it in the history, which opens it. */
    @Test
    public void sendFeedbackAndHistory() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // An empty form marks both subject and message as required and sends nothing.
        activity.submitButton.performClick();
        assertEquals(app.getString(R.string.feedback_validation_required), activity.subjectLayout.getError().toString());
        assertEquals(app.getString(R.string.feedback_validation_required), activity.messageLayout.getError().toString());
        assertTrue(web.feedback.tickets().isEmpty());

        // Passing false for filtering selects the type without opening the dropdown; the server
        // receives it as bug_report.
        activity.feedbackTypeSpinner.setText(app.getString(R.string.feedback_type_bug), false);
        activity.subjectEdit.setText("Crash on join");
        activity.messageEdit.setText("The app closes when I join a channel");
        activity.contactEdit.setText("me@example.org");
        activity.submitButton.performClick();
        // The button is disabled while sending and enabled again when the request ends, so its
        // state serves as the wait condition.
        assertFalse(activity.submitButton.isEnabled());
        TestHost.waitFor("ticket sent", () -> activity.submitButton.isEnabled());
        JsonObject ticket = web.feedback.tickets().get(0);
        assertEquals("bug_report", ticket.get("type").getAsString());
        assertEquals("Crash on join", ticket.get("subject").getAsString());
        assertEquals("me@example.org", ticket.get("contact").getAsString());
        String ticketId = ticket.get("ticket_id").getAsString();
        // The success toast adds the server-assigned ticket id in parentheses, and the form is
        // then cleared.
        assertEquals(app.getString(R.string.feedback_success) + " (" + ticketId + ")", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.subjectEdit.getText().toString());

        // The history tab is selected and lists the ticket; a row opens it.
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        TestHost.waitFor("history", () -> activity.feedbacksList.getVisibility() == View.VISIBLE
                && activity.feedbacksList.getChildCount() == 1);
        View row = activity.feedbacksList.getChildAt(0);
        row.performClick();
        // A row click starts TicketDetailActivity with the ticket's id and subject as extras.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ticketId, open.getStringExtra("ticket_id"));
        assertEquals("Crash on join", open.getStringExtra("subject"));
    }

    /** Job 41, the service failing: the send fails with its status, the history shows the error. */
    @Test
    public void sendFeedbackServerError() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        web.feedback.failStatus = 500;
        activity.subjectEdit.setText("Subject");
        activity.messageEdit.setText("Message");
        activity.submitButton.performClick();
        TestHost.waitFor("send failed", () -> activity.submitButton.isEnabled());
        // The failure toast carries the status as "Server error 500", and the form tab stays
        // selected.
        assertEquals(app.getString(R.string.feedback_failed) + ": Server error 500", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.tabLayout.getSelectedTabPosition());

        activity.tabLayout.getTabAt(1).select();
        // A failing history load shows its HTTP status in the empty-history text.
        TestHost.waitFor("history failed", () -> "HTTP 500".equals(activity.emptyHistoryText.getText().toString()));
    }

    /** Job 42: a ticket opened by its id loads itself and its replies, sends a reply and refreshes every 8 s. */
    @Test
    public void ticketRepliesRefreshAndReply() throws Exception {
        String ticketId = openTicket("Volume", "Too quiet");
        web.feedback.reply(ticketId, "Raise the master volume");
        Intent intent = new Intent(app, TicketDetailActivity.class).putExtra("ticket_id", ticketId);
        // Only ticket_id is passed; the activity loads subject, message and replies itself.
        TicketDetailActivity activity = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();

        TestHost.waitFor("ticket and replies", () -> "Volume".equals(activity.subjectView.getText().toString())
                && activity.replies.size() == 1);
        assertEquals("Too quiet", activity.originalMessageView.getText().toString());
        // A ticket with a support reply shows the replied status.
        assertEquals(app.getString(R.string.feedback_status_replied), activity.statusView.getText().toString());
        assertEquals(View.GONE, activity.emptyView.getVisibility());

        // An empty reply is not sent.
        activity.sendButton.performClick();
        // With an empty composer no request starts, so sending stays false.
        assertFalse(activity.sending);

        activity.replyComposer.setText("That helped, thanks");
        activity.sendButton.performClick();
        // sending turns true at once and false again once the reply is stored, when the list holds
        // the support's reply and this one.
        assertTrue(activity.sending);
        TestHost.waitFor("reply sent", () -> activity.replies.size() == 2);
        assertFalse(activity.sending);
        assertEquals("", activity.replyComposer.getText().toString());
        // Index 1 on the server: the support's reply is first and this one second, sent as "user".
        assertEquals("That helped, thanks", web.feedback.replies(ticketId).get(1).get("message").getAsString());
        assertEquals("user", web.feedback.replies(ticketId).get(1).get("sender").getAsString());

        // The support answers again; the screen shows it on its next refresh, 8 s on.
        web.feedback.reply(ticketId, "Glad to hear it");
        // Advancing main-looper time by 8 s fires the scheduled refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestHost.waitFor("refreshed", () -> activity.replies.size() == 3);
        assertEquals("Glad to hear it", ((FeedbackManager.ReplyItem) activity.replies.get(2)).message);

        // The service failing: the reply is kept in the composer and the error is shown.
        web.feedback.failStatus = 500;
        activity.replyComposer.setText("One more thing");
        activity.sendButton.performClick();
        TestHost.waitFor("reply failed", () -> !activity.sending);
        assertEquals(app.getString(R.string.ticket_reply_failed) + ": Server error 500", ShadowToast.getTextOfLatestToast());
        // On failure the composer keeps the text for another try, and the server still holds only
        // three replies.
        assertEquals("One more thing", activity.replyComposer.getText().toString());
        assertEquals(3, web.feedback.replies(ticketId).size());
    }

    /** Opens a ticket for this installation, as the form would. */
    private String openTicket(String subject, String message) throws Exception {
        JsonObject body = new JsonObject();
        // Uses this installation's id as client_id, the same id that the heartbeat sends.
        body.addProperty("client_id", FeedbackUtils.getInstallationId(app));
        body.addProperty("type", "general");
        body.addProperty("subject", subject);
        body.addProperty("message", message);
        // Posted straight to the server's submit endpoint, not through the app.
        HttpURLConnection conn = (HttpURLConnection) new URL(web.baseUrl() + "/api/feedback/submit").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; its ticket_id is returned to the caller.
        String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(answer).getAsJsonObject().get("ticket_id").getAsString();
    }
}
