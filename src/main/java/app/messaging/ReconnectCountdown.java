/*
 * Runs a repeating 10-second countdown that ticks every 500 ms; each tick posts a TaskRunnable
 * with code 19 to the session's server queue.
 */
package app.messaging;

import android.os.CountDownTimer;

import dk.galbemex.backend.TeamTalkService;

import app.tasks2.TaskRunnable;

public final class ReconnectCountdown extends CountDownTimer {
    public final ServerSession session;
    public boolean transmitting;
    public boolean voiceActivated;

    public ReconnectCountdown(final ServerSession session) {
        super(10_000, 500L);
        this.session = session;
    }

    @Override
    public final void onFinish() {
        // Restarting here keeps the countdown repeating, so ticks continue until the timer is
        // cancelled.
        start();
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        final ServerSession sess = this.session;
        final TeamTalkService svc = sess.teamTalkService;
        svc.postToServer(sess.serverKey, new TaskRunnable(19, this));
    }
}
