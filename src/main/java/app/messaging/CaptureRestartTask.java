/*
 * Restarts audio capture for an AudioCapture in two stages: mode 0 only posts a mode-1 task onto
 * the capture's executor, and mode 1 does the restart. Under the capture lock the current session
 * is detached; it is then stopped and the old capture thread joined with the lock released.
 * Consumers and shutdown are checked again under the lock before a new session is opened and a
 * fresh capture thread is started. Restarts are throttled to one per second through lastRestartAt
 * and the capture's delayed restartRunnable.
 */
package app.messaging;

import android.os.SystemClock;
import android.util.Log;

import dk.galbemex.backend.RNNoiseProcessor;
import dk.galbemex.backend.TeamTalkService;

/**
 * Restarts the capture session of an AudioCapture on its executor.
 */
public final class CaptureRestartTask implements Runnable {
    public final int mode;
    public final AudioCapture owner;

    public CaptureRestartTask(final AudioCapture owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final AudioCapture capture = this.owner;
                capture.executor.execute(new CaptureRestartTask(capture, 1));
                return;
            }

            default: {
                final AudioCapture capture = this.owner;
                final Object lock = capture.lock;
                final RecordingSession oldSession;
                final Thread thread;
                final AudioConfig2 oldConfig;

                synchronized (lock) {
                    // Bail out if the capture has stopped or there are no consumers left.
                    if (!capture.running || capture.session == null || capture.config == null
                            || capture.consumers.isEmpty()) {
                        return;
                    }
                    // Bail out if the TeamTalk service is shutting down.
                    final TeamTalkService svc = capture.teamTalkService;
                    if (svc != null && svc.shuttingDown) {
                        return;
                    }
                    final long now = SystemClock.uptimeMillis();
                    if (now - capture.lastRestartAt < 1000L) {
                        // Too soon since last restart; schedule for later.
                        capture.workHandler.removeCallbacks(capture.restartRunnable);
                        // Example: if the last restart was 300 ms ago, restartRunnable is posted
                        // again with a 700 ms delay; removing it first leaves at most one pending
                        // copy.
                        capture.workHandler.postDelayed(capture.restartRunnable, 1000L - (now - capture.lastRestartAt));
                        return;
                    }
                    capture.lastRestartAt = now;
                    oldConfig = capture.config;
                    thread = capture.captureThread;
                    // The detached session is stopped below with the lock released, so a slow stop
                    // does not hold up other users of the lock.
                    oldSession = capture.detachSession(false);
                }

                if (oldSession != null) {
                    try {
                        oldSession.stop();
                    } catch (Throwable t) {
                        Log.w("galbemex", "Error stopping capture session during restart", t);
                    }
                }


                // If a native record thread is in flight, wait briefly for it to exit.
                if (thread != null && thread != Thread.currentThread()) {
                    // The join waits at most 200 ms and the current-thread check avoids joining
                    // itself; after the timeout the old thread may still be running.
                    try {
                        thread.join(200L);
                    } catch (InterruptedException ignored) {
                        // Restores the interrupt flag that join cleared, so callers further up can
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                    }
                }

                // State is checked again because consumers or the shutdown flag may have changed
                // while the lock was released.
                synchronized (capture.lock) {
                    if (capture.consumers.isEmpty()) {
                        return;
                    }
                    final TeamTalkService svc = capture.teamTalkService;
                    if (svc != null && svc.shuttingDown) {
                        return;
                    }
                    capture.releaseResources();
                    AudioConfig2 config = capture.config;
                    // Falls back to the config read before the lock was released if capture.config
                    // was cleared in the meantime.
                    if (config == null) {
                        config = oldConfig;
                    }

                    final RecordingSession session = capture.openSession(config);
                    if (session == null) {
                        Log.e("galbemex", "Failed to re-open capture session on restart");
                        // No new capture thread is started when the session cannot be opened.
                        return;
                    }

                    session.started = config.stereo;
                    session.sampleRate = config.jitterMs;
                    session.pollIntervalMs = config.bufferMs;
                    capture.session = session;
                    capture.primaryRecord = session.primaryRecord;
                    capture.running = true;
                    capture.ready = true;
                    capture.lastStartedAt = SystemClock.uptimeMillis();

                    if (capture.wakeLock != null && !capture.wakeLock.isHeld()) {
                        capture.wakeLock.acquire();
                    }
                    // Reset effect and resampler state for the new session.
                    EffectsProcessor.state = new IntBox(EffectsProcessor.state.value);
                    Resampler.reset();
                    // A noise processor is built only when the session reports offload use, sized
                    // by the config sample rate and the session's channel count; otherwise any
                    // earlier processor is dropped.
                    if (session.useOffload) {
                        capture.noiseProcessor = new RNNoiseProcessor(config.sampleRate, session.channelCount);
                    } else {
                        capture.noiseProcessor = null;
                    }

                    // The new thread runs the capture loop for this session and is stored so the
                    // next restart can join it.
                    capture.captureThread = new Thread(new CaptureTask(capture, session, 1), "TT-ExperimentalCapture");
                    capture.captureThread.start();
                }
            }
        }
    }
}
