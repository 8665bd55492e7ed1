/*
 * Groups an Endpoint, a ChunkedTextMessage and a ResultCallback in final fields, set once by the
 * constructor without null checks.
 */
package app.messaging;

import dk.galbemex.data.ChunkedTextMessage;
import app.listeners.ResultCallback;

public final class StreamBinding {

    public final Endpoint entry;
    public final ChunkedTextMessage user;
    public final ResultCallback stream;

    public StreamBinding(final Endpoint entry, final ChunkedTextMessage user, final ResultCallback stream) {
        this.entry = entry;
        this.user = user;
        this.stream = stream;
    }
}
