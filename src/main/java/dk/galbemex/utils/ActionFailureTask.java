/*
 * Runnable that keeps a listener and an exception and, when run, passes the exception to the
 * listener's onFailure. Posting it to a handler delivers the failure on that handler's thread.
 */
package dk.galbemex.utils;

public final class ActionFailureTask implements Runnable {
    public final int kind;
    public final Exception error;
    public final TranslationModelStorageManager.OnModelsActionListener listener;

    public ActionFailureTask(TranslationModelStorageManager.OnModelsActionListener listener, Exception error, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        // Kind 0 and every other kind end in the same onFailure call.
        switch (this.kind) {
            case 0:
                this.listener.onFailure(this.error);
                return;
            default:
                this.listener.onFailure(this.error);
        }
    }
}
