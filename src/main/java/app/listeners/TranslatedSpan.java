package app.listeners;

import android.text.SpannedString;

/**
 * Span marking translated text with its original text, the translation and its generation.
 */
public final class TranslatedSpan {

    /**
     * TranslatedTextConsumer stores the original text here and the translated string in
     * sourceText.
     */
    public final SpannedString text;

    public final String sourceText;

    public final long generation;

    public TranslatedSpan(SpannedString text, String sourceText, long generation) {
        this.text = text;
        this.sourceText = sourceText;
        this.generation = generation;
    }

}
