/*
 * Immutable audio settings: the constructor stores each value as given except the buffer length,
 * which it raises to at least 100 ms, and withMuted yields a copy that differs only in the mute
 * flag.
 */
package app.messaging;

public final class AudioConfig2 {
    public final int channels;
    public final int sampleRate;
    public final int frameSize;
    public final String codec;
    public final int bitrate;
    public final float quality;
    public final boolean stereo;
    public final int jitterMs;
    public final int bufferMs;
    public final boolean dtx;
    public final boolean muted;

    public AudioConfig2(int channels, int sampleRate, int frameSize, String codec, int bitrate, float quality, boolean stereo, int jitterMs, int bufferMs, boolean dtx, boolean muted) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.codec = codec;
        this.bitrate = bitrate;
        this.quality = quality;
        this.stereo = stereo;
        this.jitterMs = jitterMs;
        // A requested 40 ms buffer becomes 100 ms, while 250 ms stays 250.
        this.bufferMs = Math.max(100, bufferMs);
        this.dtx = dtx;
        this.muted = muted;
    }

    public final AudioConfig2 withMuted(boolean muted) {
        // An unchanged flag returns this same instance without allocating a new one.
        if (this.muted == muted)
            return this;
        int newBuf = this.bufferMs;
        boolean newDtx = this.dtx;
        return new AudioConfig2(channels, sampleRate, frameSize, codec, bitrate, quality, stereo, jitterMs, newBuf, newDtx, muted);
    }
}
