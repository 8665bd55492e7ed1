/*
 * Reacts to a media projection ending by stopping the ScreenShareManager's capture, unless the
 * manager already has a stop request recorded.
 */
package dk.galbemex.utils;

import app.tasks2.TaskRunnable;

import android.media.projection.MediaProjection;

import app.messaging.ServiceHolder;

/**
 * Callback for when the media projection session stops.
 */
public final class MediaProjectionStopCallback extends MediaProjection.Callback {
    public final ScreenShareManager screenShareManager;

    public MediaProjectionStopCallback(ScreenShareManager screenShareManager) {
        this.screenShareManager = screenShareManager;
    }

    @Override
    public final void onStop() {
        ScreenShareManager manager = this.screenShareManager;
        // A recorded stop request turns this into a no-op, so stopCapture is not reached a second
        // time from here.
        if (!manager.stopRequested) {
            manager.stopCapture();
            ServiceHolder service = manager.serviceHolder;
            if (service != null) {
                // The follow-up task runs on the manager's handler thread and is skipped when no
                // service holder is attached.
                manager.handler.post(new TaskRunnable(9, service));
            }
        }
    }
}
