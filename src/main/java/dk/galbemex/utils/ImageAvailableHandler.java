/*
 * Passes each frame an ImageReader reports on to its ScreenShareManager, and logs any exception
 * instead of letting it leave the reader's callback.
 */
package dk.galbemex.utils;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

/**
 * Handles incoming images from the image reader.
 */
public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public final ScreenShareManager screenShareManager;

    public ImageAvailableHandler(ScreenShareManager screenShareManager) {
        this.screenShareManager = screenShareManager;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        ScreenShareManager manager = this.screenShareManager;
        Image image = null;
        try {
            // acquireLatestImage skips older queued frames and returns null when no frame is
            // ready.
            image = reader.acquireLatestImage();
            if (image != null) {
                manager.handleImage(image);
            }
        } catch (Exception e) {
            Log.e("ScreenShareManager", "Error acquiring image", e);
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }
}
