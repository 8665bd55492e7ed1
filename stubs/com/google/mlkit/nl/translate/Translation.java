// Stand-in for ML Kit's com.google.mlkit.nl.translate.Translation (ML Kit is not served): makes a
// translator for a pair of languages.
package com.google.mlkit.nl.translate;

public final class Translation {
    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
