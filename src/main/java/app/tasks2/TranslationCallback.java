package app.tasks2;

import dk.galbemex.utils.DynamicTranslationManager;

import java.util.function.Consumer;

/**
 * Hands the translated text of a DynamicTranslationManager request (null when the original is kept)
 * to a consumer. ViewTranslator creates it with kind 6 for one segment of a text.
 */
public final class TranslationCallback implements DynamicTranslationManager.TranslationResultCallback {
    public final int kind;
    public final Consumer<String> consumer;

    public TranslationCallback(int kind, Consumer<String> consumer) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public void onResult(String originalText, String translatedText) {
        consumer.accept(translatedText);
    }
}
