/*
 * Runnable that carries a deferred call into either a DynamicTranslationManager or a
 * TranslationCache. Which constructor built it fixes kind, and run switches on kind, casting the
 * Object-typed target and payload back to the types that constructor accepted.
 */
package dk.galbemex.utils;

import com.google.mlkit.nl.translate.Translator;

import java.util.Map;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final long requestId;
    public final String language;
    /**
     * Typed as Object so one class can hold either constructor's target; the casts in run hold
     * only because kind always matches the constructor used.
     */
    public final Object target;
    public final Object payload;

    public DeferredTask(DynamicTranslationManager target, long requestId, Translator payload, String language) {
        this.kind = 0;
        this.target = target;
        this.requestId = requestId;
        this.payload = payload;
        this.language = language;
    }

    public DeferredTask(TranslationCache target, long requestId, String language, Map payload) {
        this.kind = 1;
        this.target = target;
        this.requestId = requestId;
        this.language = language;
        this.payload = payload;
    }

    public void run() {
        switch (this.kind) {
            case 0:
                DynamicTranslationManager.runModelDownloadTimeout(
                        (DynamicTranslationManager) this.target,
                        this.requestId,
                        (Translator) this.payload,
                        this.language);
                return;
            // Only the TranslationCache constructor sets kind 1, so payload here is the Map given
            // to it.
            default:
                TranslationCache.applyLoadedDiskEntries(
                        (TranslationCache) this.target,
                        this.requestId,
                        this.language,
                        (Map) this.payload);
                return;
        }
    }
}
