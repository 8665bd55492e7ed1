/*
 * Offers two static helpers that each add one audio usage, game or unknown, to a playback-capture
 * configuration builder and return that builder so calls can be chained.
 */
package app.messaging;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;

/**
 * Holder for the playback-capture usage matchers (API 29+).
 */
public abstract class PlaybackCaptureUsages {

    public static AudioPlaybackCaptureConfiguration.Builder matchGameUsage(final AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static AudioPlaybackCaptureConfiguration.Builder matchUnknownUsage(final AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);

    }

}
