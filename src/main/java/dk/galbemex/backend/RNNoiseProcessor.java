package dk.galbemex.backend;

import android.util.Log;

/**
 * RNNoise noise suppression processor.
 *
 * <p>This class wraps the RNNoise native library to provide noise suppression
 * for audio frames. It supports both mono and stereo processing.</p>
 */
public final class RNNoiseProcessor {
    private static final String TAG = "galbemex";
    /**
     * Static and set once at class load. While it is false, every instance creates no native
     * handles and process does nothing.
     */
    private static boolean sLibraryLoaded = false;

    static {
        try {
            System.loadLibrary("rnnoise");
            sLibraryLoaded = true;
        } catch (Throwable t) {
            Log.w(TAG, "RNNoise native library not loaded or running in unit test environment: " + t.getMessage());
        }
    }

    private final int channels;
    private final int sampleRate;
    private long handleLeft = 0;
    private long handleRight = 0;
    private boolean released = false;
    private final Object lock = new Object();

    /**
     * Create a new RNNoise processor.
     *
     * @param sampleRate Sample rate in Hz
     * @param channels   Number of channels (1 for mono, 2 for stereo)
     */
    public RNNoiseProcessor(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;

        if (sLibraryLoaded) {
            try {
                // Create separate denoiser instances for left and right channels
                handleLeft = nativeCreate();
                // The right-channel instance exists only for exactly two channels; otherwise
                // handleRight stays 0.
                if (channels == 2) {
                    handleRight = nativeCreate();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to initialize RNNoise native instances", t);
                // Frees any handle already created and marks the processor released, so a partial
                // init is never used.
                release();
            }
        }
    }

    /**
     * Create a stereo processor with 48kHz sample rate.
     */
    public RNNoiseProcessor() {
        // 48000 Hz stereo, so two native instances are created.
        this(48000, 2);
    }

    /**
     * Check if RNNoise native library is available.
     *
     * @return true if the RNNoise native library was loaded
     */
    public static boolean isSupported() {
        return sLibraryLoaded;
    }

    /**
     * Check if this processor is valid and ready to use.
     *
     * @return true if processor is initialized and not released
     */
    public boolean isValid() {
        synchronized (lock) {
            // A zero handleLeft means native creation was skipped or failed.
            return !released && handleLeft != 0;
        }
    }

    /**
     * Process audio samples through RNNoise.
     *
     * @param samples        PCM audio buffer
     * @param offset         Offset in the buffer to start processing
     * @param frameSizeBytes Number of bytes to process
     * @param channels       Number of channels
     * @param channelMask    Channel mask
     */
    public void process(byte[] samples, int offset, int frameSizeBytes, int channels, int channelMask) {
        // These checks run before taking the lock. When processing is skipped, samples are left
        // unchanged.
        if (!sLibraryLoaded || samples == null || frameSizeBytes <= 0) {
            return;
        }

        // Holding the lock keeps release from destroying a handle during a native call.
        synchronized (lock) {
            if (released || handleLeft == 0) {
                return;
            }
            
            // Passes the channels argument, not the value given to the constructor.
            nativeProcess(handleLeft, handleRight, samples, offset, frameSizeBytes, channels, channelMask);
        }
    }

    /**
     * Release native resources.
     */
    public void release() {
        synchronized (lock) {
            // Repeat calls return here, since release can come from the constructor, the owner and
            // finalize.
            if (released) {
                return;
            }
            released = true;

            if (handleLeft != 0) {
                nativeDestroy(handleLeft);
                handleLeft = 0;
            }
            if (handleRight != 0) {
                nativeDestroy(handleRight);
                handleRight = 0;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Covers owners that never call release; a second call returns early.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Get the sample rate configured for this processor.
     *
     * @return Sample rate in Hz
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Get the number of channels configured for this processor.
     *
     * @return Number of channels
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Check if this is a stereo processor.
     *
     * @return true if configured for two channels with a right-channel instance
     */
    public boolean isStereo() {
        return channels == 2 && handleRight != 0;
    }

    /** Allow unit tests to force the internal loaded flag for deterministic testing. */
    public static void setLibraryLoadedForTesting(boolean loaded) {
        // Static, so this changes isSupported and every later process call and construction.
        sLibraryLoaded = loaded;
    }

    // Native methods
    private static native long nativeCreate();
    private static native void nativeDestroy(long handle);
    private static native void nativeProcess(long handleLeft, long handleRight,
                                             byte[] samples, int offset, int frameSizeBytes,
                                             int channels, int channelMask);
}
