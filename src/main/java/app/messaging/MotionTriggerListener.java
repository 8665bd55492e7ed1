package app.messaging;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.SystemClock;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ElapsedClock;

/**
 * One-shot significant-motion listener for ShakeDetector.
 */
public final class MotionTriggerListener extends TriggerEventListener {
    public final ShakeDetector detector;

    public MotionTriggerListener(final ShakeDetector detec) {
        this.detector = detec;
    }


    @Override
    public final void onTrigger(final TriggerEvent event) {
        // Lock on the detector so this cannot run against a concurrent stopListening().
        synchronized (this.detector) {
            // The trigger sensor is one-shot; it must be registered again to keep listening.
            this.detector.triggerPending = false;

            // Mark the interaction time, preferring the sensor's own timestamp when it is earlier.
            long when = SystemClock.elapsedRealtime();
            if (event != null && event.timestamp > 0L) {
                // Trigger timestamps are in nanoseconds. For example, 5_000_000_000 ns becomes
                // 5000 ms, and the earlier of that and now is kept.
                final long eventElapsed = event.timestamp / 1_000_000L;
                when = Math.min(when, eventElapsed);
            }
            ElapsedClock.update(when);

            // The volatile callback is copied once, so a concurrent clear cannot null it between
            // the check and the post.
            final ServiceHolder target = this.detector.callback;
            if (target != null) {
                final TeamTalkService targetSvc = target.service;
                targetSvc.mainHandler.post(new ServiceTask(targetSvc, 5));
            }

            if (this.detector.listening && this.detector.sensorManager != null
                    && this.detector.motionSensor != null && !this.detector.triggerPending) {
                // Re-arms only while still listening. The return value records whether the
                // one-shot trigger was accepted.
                this.detector.triggerPending = this.detector.sensorManager.requestTriggerSensor(
                        this.detector.triggerListener, this.detector.motionSensor);
            }
        }
    }
}
