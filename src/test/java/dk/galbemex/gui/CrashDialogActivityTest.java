/*
 * Tests the crash path end to end. Each test calls the default uncaught-exception handler with an
 * error, and blocks the process exit that follows through a temporary security manager. It then
 * checks that the crash screen's intent was started. The first test builds the screen from that
 * intent and checks its texts, the details toggle, and the restart and close buttons. The second
 * follows report files in the app's crash_reports folder through a feedback service that first
 * refuses and then accepts them. A local web server is started before each test and its base URL
 * set as a system property, and both are undone afterwards.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.stub.LocalWebServer;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.CrashReportManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import testing.mrido1.gui.R;

/** Job 2: an uncaught exception opens the crash screen; details, restart, close; the report is kept until sent. */
@RunWith(RobolectricTestRunner.class)
public class CrashDialogActivityTest {
    /**
     * The Robolectric application: its shadow records the activities started by the crash handler,
     * and its files folder holds the report files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalWebServer web;
    /**
     * The feedback part of the local server fills this list; the tests read its size to learn how
     * many report posts came in.
     */
    private List<String> received;

    @Before
    public void startReportService() throws Exception {
        web = new LocalWebServer();
        received = web.feedback.crashReports;
        // The property points the app's web services at this local server, so it must be set
        // before any report is sent.
        System.setProperty(ClientPrefs.WEB_SERVICES_URL, web.baseUrl());
    }

    @After
    public void stop() {
        web.stop();
        System.clearProperty(ClientPrefs.WEB_SERVICES_URL);
        // Clearing the default handler keeps a handler installed during one test from catching
        // errors in the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Carries the exit status out of checkExit. As a SecurityException it stops System.exit before
     * the process ends, and the status reaches the catch in assertExits.
     */
    private static final class ExitBlocked extends SecurityException {
        final int status;

        ExitBlocked(int status) {
            this.status = status;
        }
    }

    /** Runs the action, which must end the process with this status; the exit is stopped and checked. */
    private static void assertExits(int status, Runnable action) {
        // checkPermission does nothing, so every other permission check passes and only an exit
        // throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                throw new ExitBlocked(code);
            }
        });
        // If the action returns without exiting, fail throws an AssertionError, which the catch
        // does not take. The finally removes the manager in both cases, so later code can exit and
        // change handlers again.
        try {
            action.run();
            fail("the process did not exit");
        } catch (ExitBlocked e) {
            assertEquals(status, e.status);
        } finally {
            System.setSecurityManager(null);
        }
    }

    private Intent crash(Throwable error) {
        // The handler is called directly on this thread instead of throwing, so the test keeps
        // running; the handler must exit with status 10.
        assertExits(10, () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error));
        // ShadowProcess records the kill instead of ending the JVM, so the assert can read it
        // afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The crash screen must be the next activity the application started; its intent, with the
        // crash id extra, is returned so the tests can build the screen from it.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashDialogActivity.class.getName(), shown.getComponent().getClassName());
        return shown;
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenWithDetailsRestartAndClose() {
        Intent shown = crash(new IllegalStateException("channel list is gone"));
        String crashId = shown.getStringExtra(CrashDialogActivity.EXTRA_CRASH_ID);

        CrashDialogActivity screen = Robolectric.buildActivity(CrashDialogActivity.class, shown).setup().get();
        assertEquals("Application Error", ((TextView) screen.findViewById(R.id.crash_dialog_title)).getText().toString());
        // The reference shows the crash id with hyphens turned to underscores, for example an id
        // "a-b" appears as "Report ID a_b".
        assertEquals("Report ID " + crashId.replace("-", "_"), ((TextView) screen.findViewById(R.id.crash_dialog_ref)).getText().toString());
        String details = ((TextView) screen.findViewById(R.id.crash_dialog_details)).getText().toString();
        // The details begin with the exception class, its message and a blank line. The stack
        // trace follows and names this test class, since the error was created here.
        assertTrue(details, details.startsWith("java.lang.IllegalStateException\nchannel list is gone\n\n"));
        assertTrue(details, details.contains(getClass().getName()));

        View container = screen.findViewById(R.id.crash_details_container);
        Button toggle = screen.findViewById(R.id.crash_btn_details_toggle);
        // The details start hidden; each click flips the container's visibility and the button's
        // label between View Details and Hide Details.
        assertEquals(View.GONE, container.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Hide Details", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("View Details", toggle.getText().toString());

        // Restart must exit with status 0 after starting the server list. Masking the flags lets
        // other flags be present while NEW_TASK and CLEAR_TASK must both be set.
        assertExits(0, screen.findViewById(R.id.crash_btn_restart)::performClick);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), restart.getComponent().getClassName());
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newClearedTask, restart.getFlags() & newClearedTask);
        assertTrue(screen.isFinishing());

        // A second screen built from the same intent checks Close: it exits with 0 and finishes
        // without starting any activity.
        CrashDialogActivity again = Robolectric.buildActivity(CrashDialogActivity.class, shown).setup().get();
        assertExits(0, again.findViewById(R.id.crash_btn_close)::performClick);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void crashReportIsKeptUntilTheServiceTakesIt() throws Exception {
        // An event is reported before the crash, so two report files exist. failStatus 500 makes
        // the feedback service refuse the posts.
        CrashReportManager.reportEvent("profile_switch", "UI", Collections.singletonMap("profiles", 2));
        web.feedback.failStatus = 500;
        Intent shown = crash(new IllegalStateException("channel list is gone"));
        String crashId = shown.getStringExtra(CrashDialogActivity.EXTRA_CRASH_ID);
        File reports = new File(app.getFilesDir(), "crash_reports");
        assertEquals(2, reports.list().length);

        // The crash screen sends the crash report only; the service refuses it, so it stays.
        Robolectric.buildActivity(CrashDialogActivity.class, shown).setup();
        // The screen posts once, and that post holds the crash but not the earlier event.
        waitFor("the crash report sent", () -> received.size() == 1);
        assertTrue(received.get(0).contains(crashId));
        assertTrue(received.get(0).contains("CrashDialogActivityTest"));
        assertFalse(received.get(0).contains("profile_switch"));

        // The next heartbeat sends both kept reports; the service takes them and they are removed.
        web.feedback.failStatus = 0;
        // With failStatus back to 0, the heartbeat flush sends both kept reports in one post (the
        // second one received). Once the post is accepted, the folder empties.
        CrashReportManager.flushOnHeartbeat(app);
        waitFor("both reports sent", () -> received.size() == 2);
        assertTrue(received.get(1).contains(crashId));
        assertTrue(received.get(1).contains("profile_switch"));
        waitFor("the reports removed", () -> reports.list().length == 0);

        // A report cut short is dropped, so that the others still go.
        Files.write(new File(reports, "1.json").toPath(), "{\"crash_id\":".getBytes(StandardCharsets.UTF_8));
        CrashReportManager.reportEvent("theme_change", "UI", null);
        CrashReportManager.flushOnHeartbeat(app);
        waitFor("the event sent", () -> received.size() == 3);
        assertTrue(received.get(2).contains("theme_change"));
        waitFor("the reports removed", () -> reports.list().length == 0);
    }
}
