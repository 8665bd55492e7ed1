package app.messaging;

import android.os.SystemClock;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.data.ServerEntry;

import app.core.DispatchHolder;

import app.listeners.ResultCallback;

// Applies a status change, or reports whether the relay session is still current.
public final class ConnectionStatusTask implements Runnable
{
    /** Selects which body to execute. */
    public final int kind;
    /** Owning service instance or dispatch holder. */
    public final Object target;
    /** Supplementary reference (status text or callback). */
    public final Object value;
    /** Status mode, or connection generation captured at scheduling time. */
    public final int sessionId;
    /** Extra primitive flag. */
    public final boolean showMessage;

    /**
     * Kind 0 applies statusText to the service, with sessionId used as the status mode.
     */
    public ConnectionStatusTask(TeamTalkService svc, String statusText, int sessionId, boolean showMessage) {
        kind = 0;
        target = svc;
        value = statusText;
        this.sessionId = sessionId;
        this.showMessage = showMessage;
    }

    /**
     * Kind 1 reports to the callback whether the relay session still runs the given generation.
     */
    public ConnectionStatusTask(DispatchHolder relayManager, ResultCallback callback, boolean running, int sessionId) {
        kind = 1;
        target = relayManager;
        value = callback;
        this.showMessage = running;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            TeamTalkService svc = (TeamTalkService)target;
            String statusText = (String)value;
            int connSession = sessionId;
            boolean includeText = showMessage;
            TeamTalkBase ttclient = svc.ttclient;
            // With no client, nothing changes, including the clock.
            if (ttclient != null) {
                User myself = (User) svc.users.get(ttclient.getMyUserID());
                if (myself != null)
                    svc.refreshUser(myself);
                // A null text is stored as an empty string. It is only kept when keepStatus is
                // set.
                if (svc.keepStatus)
                    svc.statusText = statusText != null ? statusText : "";
                svc.changeStatus(connSession, statusText != null ? statusText : "");
                if (svc.serverEntry != null)
                    svc.serverEntry.statusmsg = includeText && statusText != null ? statusText : "";
                // Prefer the monotonic clock, falling back to wall time.
                long now;
                try {
                    now = SystemClock.elapsedRealtime();
                } catch (Throwable ignored) {
                    // The fallback value counts from the epoch, not from boot.
                    now = System.currentTimeMillis();
                }
                ElapsedClock.update(now);
            }
            return;
        }
        default:
            // Reports whether the relay session is still the running generation.
            DispatchHolder mgr = (DispatchHolder)target;
            ResultCallback callback = (ResultCallback)value;
            boolean running = showMessage;
            int genToCheck = sessionId;
            boolean ok;
            // All four conditions must hold: the caller says running, the session is not released,
            // its queue is running, and the generation matches. A newer generation yields false.
            if (running && !((ServerSession)mgr.payload).released
                    && ((ServerSession)mgr.payload).taskQueue.running
                    && ((ServerSession)mgr.payload).taskQueue.generation == genToCheck) {
                ok = true;
            } else {
                ok = false;
            }
            // The callback is always invoked exactly once, with false on any mismatch.
            callback.accept(ok);
            return;
        }
    }
}
