package dk.galbemex.data;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Job service that runs an update check and sends a telemetry heartbeat.
 */
public class TelemetryJobService extends JobService {
    public static final int JOB_ID = 0;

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
            ((ExecutorService) manager.executor).execute(new UpdateCheckTask(manager, appContext, null, 1));
        }

        // Pass JobParameters so it can be finished directly when the callback returns.
        FeedbackUtils.sendHeartbeatIfDue(getApplicationContext(), null, accepted -> {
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
