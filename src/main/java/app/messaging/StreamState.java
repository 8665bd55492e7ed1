/*
 * Pairs a ChunkedTextMessage and a ResultCallback with a mutable level set by the constructor and
 * a muted flag that starts false.
 */
package app.messaging;

import dk.galbemex.data.ChunkedTextMessage;
import app.listeners.ResultCallback;

public final class StreamState {
    public final ChunkedTextMessage user;
    public final ResultCallback stream;
    public int level;
    public boolean muted;

    public StreamState(final ChunkedTextMessage user, final ResultCallback stream, final int level) {
        this.user = user;
        this.stream = stream;
        this.level = level;
    }

}
