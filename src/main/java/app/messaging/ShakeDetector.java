package app.messaging;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ElapsedClock;

/**
 * Detects device motion using the accelerometer and the significant-motion trigger sensor,
 * and marks local interaction.
 *
 * State changes are guarded by `synchronized(this)`.
 */
public final class ShakeDetector implements SensorEventListener {

    /** Deviation from gravity, in m/s², above which the acceleration counts as a shake. */
    private static final double SHAKE_THRESHOLD = 1.2;

    public final SensorManager sensorManager;

    public final Sensor accelerometer;

    /**
     * One-shot significant-motion trigger sensor.
     */
    public final Sensor motionSensor;
    public final MotionTriggerListener triggerListener;

    /**
     * Read via a local copy so it cannot change between the null check and the dispatch.
     */
    public volatile ServiceHolder callback;

    /** True while the sensors are registered. */
    public boolean listening = false;

    /** True while a one-shot motion trigger is registered and not yet fired. */
    public boolean triggerPending = false;

    /**
     * On devices without these sensors, either sensor field stays null, and every use checks for
     * that.
     */
    public ShakeDetector(final Context context) {
        // A null context (or an unavailable sensor service) leaves the detector without sensors.
        if (context != null) {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } else {
            this.sensorManager = null;
        }
        if (sensorManager != null) {
            this.motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
            this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            this.motionSensor = null;
            this.accelerometer = null;
        }
        this.triggerListener = new MotionTriggerListener(this);
    }

    /**
     * Stops motion detection and cancels any pending one-shot trigger.
     *
     * Flips `listening` only when actually registered,
     * and cancels the pending trigger + accelerometer exactly once.
     */
    public final synchronized void stopListening() {
        if (!this.listening || this.sensorManager == null) {
            return; // idempotent: stopping twice unregisters once
        }
        // Cleared under the lock before cancelling, so an `onTrigger` that runs afterwards sees
        // false and does not re-arm the trigger.
        this.listening = false;
        // A trigger that has already fired is no longer registered, so only a pending one is
        // cancelled.
        if (this.motionSensor != null && this.triggerPending) {
            this.sensorManager.cancelTriggerSensor(this.triggerListener, this.motionSensor);
            this.triggerPending = false;
        }
        if (this.accelerometer != null) {
            // `unregisterListener(this)` removes this listener from every sensor it was registered
            // on.
            this.sensorManager.unregisterListener(this);
        }
    }

    /** Starts motion detection: the accelerometer and the one-shot motion trigger, where present. */
    public final synchronized void startListening() {
        if (this.listening || this.sensorManager == null) {
            return;
        }
        this.listening = true;
        if (this.motionSensor != null) {
            this.triggerPending = this.sensorManager.requestTriggerSensor(this.triggerListener, this.motionSensor);
        }
        if (this.accelerometer != null) {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Detects a shake from the deviation of the acceleration magnitude from gravity.
     */
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Filters by sensor type, so events from any other sensor are ignored.
        if (event == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        final float ax = event.values[0];
        final float ay = event.values[1];
        final float az = event.values[2];
        // The squares are summed in float before the square root. At rest the magnitude is about
        // 9.81, so the delta is near 0.
        final double magnitude = Math.sqrt((double) (ax * ax + ay * ay + az * az));
        final double delta = Math.abs(magnitude - SensorManager.GRAVITY_EARTH);
        // For example, (0, 0, 11.5) gives 11.5 - 9.80665 ≈ 1.69, which is above 1.2, so it counts
        // as a shake. This method takes no lock; it only reads the volatile callback.
        if (delta > SHAKE_THRESHOLD) {
            long when = SystemClock.elapsedRealtime();
            if (event.timestamp > 0) {
                // absorbs sensor-to-dispatch delay.
                final long eventElapsed = event.timestamp / 1_000_000L;
                when = Math.min(when, eventElapsed);
            }
            ElapsedClock.update(when);
            final ServiceHolder target = this.callback;
            if (target != null) {
                final TeamTalkService targetSvc = target.service;
                targetSvc.mainHandler.post(new ServiceTask(targetSvc, 5));
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }

}
