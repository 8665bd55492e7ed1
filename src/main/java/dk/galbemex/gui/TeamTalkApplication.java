package dk.galbemex.gui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import app.listeners.ActivityLifecycleTracker;

import dk.galbemex.data.CrashReportManager;
import dk.galbemex.data.TelemetryJobService;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The application: keeps the app-wide activity state that ActivityLifecycleTracker updates, and opens the
 * crash screen when an exception is not caught.
 */
public class TeamTalkApplication extends Application {
    public static WeakReference<Activity> currentActivity;
    public static int resumedCount;
    public static boolean inForeground;
    public static String profileId;
    public static Handler handler;
    // Posted 700 ms after the last activity pauses; a resume in between removes it.
    public static final Runnable backgroundTask = () -> {
        inForeground = false;
        CrashReportManager.leaveBreadcrumb("Lifecycle", "Application entered background");
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        CrashReportManager.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this, new WeakHashMap()));
        TelemetryJobService.schedule(this);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // The report is kept before the process ends; the crash screen, in a new process, sends it.
            String crashId = UUID.randomUUID().toString();
            CrashReportManager.reportCrash(error, crashId, thread.getName());
            Intent intent = new Intent(this, CrashDialogActivity.class);
            intent.putExtra(CrashDialogActivity.EXTRA_CRASH_ID, crashId);
            intent.putExtra(CrashDialogActivity.EXTRA_EXCEPTION_NAME, error.getClass().getName());
            intent.putExtra(CrashDialogActivity.EXTRA_ERROR_MESSAGE, error.getMessage());
            intent.putExtra(CrashDialogActivity.EXTRA_STACK_TRACE, Log.getStackTraceString(error));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Process.killProcess(Process.myPid());
            System.exit(10);
        });
    }
}
