package app.messaging;

/**
 * Fails a pending bind once its wait has run out, unless the bind has since changed.
 */
public final class BindTimeoutTask implements Runnable
{
    /** Owning relay client manager. */
    public final RelayClient owner;
    /** Connection generation when the bind was sent. */
    public final int generation;
    /** User id associated with this bind operation. */
    public final int connectionId;
    /** Bind target awaiting acknowledgement. */
    public final BindTarget binding;

    /** Builds a bind timeout watcher for the relay manager. */
    public BindTimeoutTask(RelayClient c, int conn, int cid, BindTarget b)
    {
        owner = c;
        generation = conn;
        connectionId = cid;
        binding = b;
    }

    /** Fails the bind only when the timeout still matches the active operation. */
    @Override
    public final void run()
    {
        RelayClient owner = this.owner;
        int conn = generation;
        int channelId = connectionId;
        BindTarget bt = binding;
        // If the bind was acknowledged, replaced or removed, or the generation changed, the
        // timeout is ignored.
        if (owner.generation == conn && owner.pendingBinds.get(channelId) == bt) {
            RelayClient.logPeerError("BIND_TIMEOUT", channelId, null);
            owner.cancelBinds(channelId);
            // The failure is recorded on the current route, not on a key captured when the task
            // was built.
            owner.setRouteState(channelId, owner.currentRoute(), EncryptionState.FAILED);
        }
    }
}
