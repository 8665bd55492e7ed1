/*
 * Adapts AudioCapture's workHandler to Executor: execute only posts the runnable, so the work runs
 * later on that handler's thread rather than inline.
 */
package app.messaging;

import java.util.concurrent.Executor;

/**
 * Runs submitted runnables on {@link AudioCapture}'s work handler.
 */
public final class HandlerExecutor implements Executor {
    public final AudioCapture handler;

    public HandlerExecutor(final AudioCapture handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(final Runnable command) {
        this.handler.workHandler.post(command);
    }
}
