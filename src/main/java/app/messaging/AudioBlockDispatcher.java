package app.messaging;

import android.os.SystemClock;

import dk.galbemex.AudioBlock;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.events.ExtendedTeamTalkEventHandler;

/** Receives audio blocks directly and dispatches session events. */
public final class AudioBlockDispatcher implements ExtendedTeamTalkEventHandler.DispatchWrapper, ExtendedTeamTalkEventHandler.DirectAudioBlockListener {

    public final ServerSession session;

    public AudioBlockDispatcher(final ServerSession session) {
        this.session = session;
    }

    // Runs dispatched work on the session's server queue.
    @Override
    public final void dispatch(final Runnable work) {
        // Dispatched work joins the same per-server queue that reconnect and polling tasks use for
        // this `serverKey`.
        this.session.teamTalkService.postToServer(this.session.serverKey, work);
    }

    /**
     * Only the substream type is filtered; `streamType` is never checked.
     */
    @Override
    public final void onAudioBlockDirect(final TeamTalkBase client, final int streamType, final int subStreamType) {
        if (subStreamType != 4097 || client == null) {
            return;
        }
        final AudioBlock block = client.acquireUserAudioBlock(133, subStreamType);
        // Empty blocks, or blocks without raw audio, stop here before the timestamp is read.
        if (block == null || block.lpRawAudio == null || block.nSamples <= 0) {
            return;
        }

        // Only the capture time is read; the block itself is not used further.
        SystemClock.elapsedRealtimeNanos();
    }
}
