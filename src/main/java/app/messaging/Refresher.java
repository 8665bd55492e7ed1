package app.messaging;

import dk.galbemex.backend.TeamTalkService;

import app.ui.NetworkStateReceiver;

/**
 * Runs on a session's queue after a screen change (mode 0: screen on or unlocked, 1: screen off),
 * once the receiver has marked the time: the service's presence is refreshed for the new state.
 */
public final class Refresher implements Runnable {
    public final NetworkStateReceiver receiver;
    public final int mode;

    public Refresher(NetworkStateReceiver receiver, int mode) {
        this.receiver = receiver;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ((TeamTalkService) receiver.target).refreshPresence();
    }
}
