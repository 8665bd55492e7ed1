/*
 * Runs one of four jobs chosen by taskId on the target object, and any other id does nothing. The
 * heartbeat and ticket-reply jobs repost this same instance on a handler, so they repeat at a
 * fixed interval once started.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.TicketDetailActivity;

import app.listeners.ServerListRunnable;

public final class DispatchRunnable implements Runnable {
    public final int taskId;
    /**
     * Cast by case, so it must be a TeamTalkService for 20, a Runnable for 21, a
     * ServerListActivity for 22 or a TicketDetailActivity for 23.
     */
    public final Object target;

    public DispatchRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 20:
                TeamTalkService service = (TeamTalkService) this.target;
                Context appContext = service.getApplicationContext();
                ServerEntry entry = service.serverEntry;
                FeedbackUtils.sendHeartbeatIfDue(appContext, entry != null ? entry.nickname : null, null);
                // Reposting every 600000 ms, ten minutes, keeps the heartbeat cycle going.
                service.mainHandler.postDelayed(this, 600000L);
                break;
            case 21:
                // An Exception from the task is logged, not rethrown.
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e) {
                    Log.e("TransportRuntime." + "Executor", "Background execution failure.", e);
                }
                break;
            case 22:
                ServerListActivity activity = (ServerListActivity) this.target;
                if (activity.polling && activity.serverList != null && activity.serviceBinding.connected) {
                    // The 21st poll stops polling and resets the count instead of submitting work.
                    // A failed condition also resets the count.
                    int i = ++activity.pollCount;
                    if (i > 20) {
                        activity.pollCount = 0;
                        activity.polling = false;
                    } else {
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ServerListRunnable(this, 0));
                    }
                } else {
                    activity.pollCount = 0;
                }
                break;
            case 23:
                TicketDetailActivity ticketActivity = (TicketDetailActivity) this.target;
                ticketActivity.loadReplies(false);
                ticketActivity.handler.postDelayed(this, 8000L);
                break;
        }
    }
}
