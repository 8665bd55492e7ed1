package app.messaging;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

/**
 * Our own BIND_REQUEST to one peer: a fresh nonce that the answer must carry, and its three
 * retries plus the final timeout.
 */
public final class BindTarget {
    public final String nonce = UUID.randomUUID().toString();
    public final ScheduledFuture<?>[] timeouts = new ScheduledFuture<?>[4];
}
