/*
 * Runnable that delivers a stored exception to a Consumer when run. Kind 0 routes it through
 * TranslationCache.acceptClearError; any other kind calls the consumer directly. Posting it to a
 * handler moves the delivery onto that handler's thread.
 */
package dk.galbemex.utils;

import java.util.function.Consumer;

public final class ErrorTask implements Runnable {
    public final int kind;
    public final Exception error;
    public final Consumer consumer;

    public ErrorTask(Consumer consumer, Exception error, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.error = error;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                TranslationCache.acceptClearError(this.consumer, this.error);
                break;
            default:
                this.consumer.accept(this.error);
                break;
        }
    }
}
