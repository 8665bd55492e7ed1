package dk.galbemex.events;

import dk.galbemex.TTMessage;

import java.util.Vector;

/** Hands one event to the listeners registered for its code; runs on the main thread. */
public final class DispatchTask implements Runnable {
    public final ExtendedTeamTalkEventHandler handler;
    public final boolean fromNative;
    public final TTMessage message;
    public final Vector listeners;

    public DispatchTask(ExtendedTeamTalkEventHandler handler, boolean fromNative, TTMessage message, Vector listeners) {
        this.handler = handler;
        this.fromNative = fromNative;
        this.message = message;
        this.listeners = listeners;
    }

    @Override
    public final void run() {
        ExtendedTeamTalkEventHandler.dispatchToListeners(handler, fromNative, message, listeners);
    }
}
