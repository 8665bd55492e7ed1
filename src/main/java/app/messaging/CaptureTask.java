/*
 * Runs AudioCapture.runCapture for its recording session on whichever thread executes it; both
 * mode values take the same path, so the mode does not change behaviour.
 */
package app.messaging;

/**
 * Runs the capture loop of an AudioCapture for one recording session.
 */
public final class CaptureTask implements Runnable {
    public final int mode;
    public final AudioCapture owner;
    public final RecordingSession request;

    public CaptureTask(final AudioCapture owner, final RecordingSession request, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;

    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                this.owner.runCapture(this.request);
                return;
            }
            default: {
                this.owner.runCapture(this.request);
                return;
            }
        }
    }
}
