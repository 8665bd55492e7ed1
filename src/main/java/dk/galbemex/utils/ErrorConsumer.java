/*
 * Consumer that takes an Exception and either hands it to TranslationCache.logClearFailure (kind
 * 0) or logs it as a failure to list downloaded models (any other kind).
 */
package dk.galbemex.utils;

import android.util.Log;

import java.util.function.Consumer;

public final class ErrorConsumer implements Consumer {
    public final int kind;

    public ErrorConsumer(int kind) {
        this.kind = kind;
    }

    public void accept(Object obj) {
        Exception e = (Exception) obj;
        switch (this.kind) {
            case 0:
                TranslationCache.logClearFailure(e);
                break;
            default:
                Log.w("ModelStorageManager", "Failed to get downloaded models", e);
                break;
        }
    }
}
