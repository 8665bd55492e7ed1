package app.messaging;

/**
 * One session's entry with the playback controller; the session creates it and the service's
 * teardown hands it back through {@link PlaybackController#unregister}.
 */
public final class ChannelState {
}
