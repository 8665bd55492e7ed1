package app.messaging;

import dk.galbemex.TeamTalkBase;

/**
 * The service's playback state, shared by its sessions. `active` says whether playback runs; focus
 * handling and the service's resume only act on an active controller.
 */
public final class PlaybackController {
    public volatile boolean active;

    /** A session's teardown: its playback ends. */
    public final void unregister(ChannelState state) {
        active = false;
    }

    /** The client disconnects: nothing is played for it any more. */
    public final void detachClient(TeamTalkBase ttclient) {
        active = false;
    }

    /** Audio focus came back while playing: playback goes on. */
    public final void restore() {
        resumePlayback();
    }

    public final void resumePlayback() {
        active = true;
    }
}
