package app.messaging;

public final class BindRequestTask implements Runnable
{
    /** Owning relay client manager. */
    public final RelayClient owner;
    /** Connection generation when the bind was started. */
    public final int generation;
    /** Peer user id associated with this bind operation. */
    public final int connectionId;
    /** Bind target still pending. */
    public final BindTarget binding;
    /** Scope key for route-state updates. */
    public final String key;

    /** Builds a bind request sender for the relay manager. */
    public BindRequestTask(RelayClient m, int conn, int channelId, BindTarget b, String k)
    {
        owner = m;
        generation = conn;
        connectionId = channelId;
        binding = b;
        key = k;
    }

    /** Sends BIND_REQUEST while the bind is still pending, or cancels it when the peer cannot relay. */
    @Override
    public final void run()
    {
        RelayClient owner = this.owner;
        int conn = generation;
        int channelId = connectionId;
        BindTarget bt = binding;
        String k = key;
        // Identity is compared, so a newer BindTarget for the same user, a removed bind or a
        // changed generation all make this task stale.
        if (owner.generation != conn || owner.pendingBinds.get(channelId) != bt)
            return;
        // If the peer can no longer relay or has switched to plaintext, every bind for that user
        // is dropped instead of sending.
        if (!owner.isRelayCapable(channelId) || owner.plaintextUsers.contains(channelId)) {
            owner.cancelBinds(channelId);
            return;
        }
        // On a send failure, the user's binds are cancelled and the route under this task's key is
        // marked FAILED.
        if (!owner.sendChunked(channelId, 4, owner.buildBindFrame("BIND_REQUEST", bt.nonce))) {
            RelayClient.logPeerError("BIND_SEND_FAILED", channelId, null);
            owner.cancelBinds(channelId);
            owner.setRouteState(channelId, k, EncryptionState.FAILED);
        }
    }
}
