package dk.galbemex.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Job service that runs an update check and sends a telemetry heartbeat.
 */
public class TelemetryJobService extends JobService {
    public static final int JOB_ID = 0;

    /** Runs the job every 15 minutes (the shortest period allowed) while a network is up. */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, TelemetryJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(15 * 60 * 1000L).build());
    }

    /**
     * Returns true because work continues on other threads; jobFinished is called only from the
     * heartbeat callback.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Check for app updates
        UpdateManager manager = UpdateManager.getInstance();
        Context context = getApplicationContext();
        // The update check runs only when an application context exists; the heartbeat runs either
        // way.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            ((ExecutorService) manager.executor).execute(new NetworkTask(manager, appContext, null, 1));
        }

        // Pass JobParameters so it can be finished directly when the callback returns.
        FeedbackUtils.sendHeartbeatIfDue(getApplicationContext(), null, () -> {
            // Always finish the job so the next periodic run proceeds normally.
            jobFinished(params, false);
        });
        return true;  // work continues asynchronously
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
