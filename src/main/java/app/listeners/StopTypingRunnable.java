package app.listeners;

import dk.galbemex.gui.TextMessageActivity;

/** Ends the typing notice of the conversation screen once the user paused typing (TextInputWatcher). */
public final class StopTypingRunnable implements Runnable {
    public final TextMessageActivity activity;

    public StopTypingRunnable(TextMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.typing) {
            activity.typing = false;
            activity.sendTypingStatus(false);
        }
    }
}
