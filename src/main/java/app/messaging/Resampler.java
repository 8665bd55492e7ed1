package app.messaging;

import java.util.Arrays;

/**
 * Brings the capture's 16-bit PCM from the rate the device records at to the rate of the capture's
 * configuration, by linear interpolation. The position between input samples and the last sample
 * carry over from block to block; reset() starts again for a new session.
 */
public final class Resampler {
    private static double position;
    private static short[] last = new short[2];

    private Resampler() {
    }

    public static void reset() {
        position = 0;
        last = new short[2];
    }

    /** The first length bytes of in at toRate (the same bytes when the rates are equal). */
    public static byte[] resample(byte[] in, int length, int fromRate, int toRate, int channels) {
        if (fromRate == toRate) {
            return Arrays.copyOf(in, length);
        }
        int frames = length / (2 * channels);
        double step = (double) fromRate / toRate;
        byte[] out = new byte[((int) ((frames + 1) / step) + 2) * 2 * channels];
        int written = 0;
        double p = position;
        while (p < frames - 1) {
            int i = (int) Math.floor(p);
            double frac = p - i;
            for (int ch = 0; ch < channels; ch++) {
                int s0 = i < 0 ? last[ch] : sample(in, i * channels + ch);
                int s1 = sample(in, (i + 1) * channels + ch);
                int s = (int) Math.round(s0 + (s1 - s0) * frac);
                out[written++] = (byte) s;
                out[written++] = (byte) (s >> 8);
            }
            p += step;
        }
        position = p - frames;
        for (int ch = 0; ch < channels && frames > 0; ch++) {
            last[ch] = (short) sample(in, (frames - 1) * channels + ch);
        }
        return Arrays.copyOf(out, written);
    }

    private static int sample(byte[] pcm, int index) {
        return (short) (pcm[2 * index] & 255 | pcm[2 * index + 1] << 8);
    }
}
