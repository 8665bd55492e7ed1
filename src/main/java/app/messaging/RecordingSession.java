/*
 * Holds one capture session: a primary AudioRecord, an optional secondary one, their format values
 * and volatile flags shared across threads. stop unregisters the recording callback, stops both
 * records and then calls release, so stop already includes release.
 */
package app.messaging;

import android.media.AudioRecord;
import android.os.Build;

public final class RecordingSession {
    public final AudioRecord primaryRecord;
    public final AudioRecord secondaryRecord;
    public final int channelCount;
    public final int bufferSize;
    public final int encoding;
    public final int sourceType;
    public final float gainFactor;
    public volatile boolean started;
    public volatile boolean paused;
    public volatile int pollIntervalMs = 500;
    public volatile int sampleRate;
    public RecordingConfigListener callback;
    public final int mode;
    public final boolean useOffload;
    public final boolean logEnabled;
    /**
     * RecordingConfigListener reads this to decide whether changes in silencing are forwarded to
     * the owner.
     */
    public boolean silenceListened;

    public RecordingSession(AudioRecord primaryRecord, AudioRecord secondaryRecord,
                     int channelCount, int bufferSize, int encoding, int sourceType,
                     float gainFactor, int unused, int mode,
                     boolean useOffload, boolean logEnabled) {
        this.primaryRecord = primaryRecord;
        this.secondaryRecord = secondaryRecord;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
        this.encoding = encoding;
        this.sourceType = sourceType;
        this.gainFactor = gainFactor;
        this.mode = mode;
        this.useOffload = useOffload;
        this.logEnabled = logEnabled;
    }

    public final void release() {
        // Recording callbacks exist from API 29 on. The field is cleared after unregistering, so
        // the release that stop calls skips this step.
        if (Build.VERSION.SDK_INT >= 29 && callback != null) {
            try { primaryRecord.unregisterAudioRecordingCallback(callback); } catch (Throwable ignored) {}
            callback = null;
        }
        // Every platform call catches Throwable, so one record in a bad state cannot prevent the
        // rest of the cleanup.
        try { primaryRecord.release(); } catch (Throwable ignored) {}
        if (secondaryRecord != null) {
            try { secondaryRecord.release(); } catch (Throwable ignored) {}
        }
    }

    public final void stop() {
        if (Build.VERSION.SDK_INT >= 29 && callback != null) {
            try { primaryRecord.unregisterAudioRecordingCallback(callback); } catch (Throwable ignored) {}
            callback = null;
        }
        try { primaryRecord.stop(); } catch (Throwable ignored) {}
        if (secondaryRecord != null) {
            try { secondaryRecord.stop(); } catch (Throwable ignored) {}
        }
        release();
    }
}
