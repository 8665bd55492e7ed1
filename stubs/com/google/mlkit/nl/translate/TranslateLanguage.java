// Stand-in for ML Kit's com.google.mlkit.nl.translate.TranslateLanguage (ML Kit is not served): the
// language codes the stand-in translator takes, as lower-case ISO 639-1 codes.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class TranslateLanguage {
    public static final String CROATIAN = "hr";
    public static final String ENGLISH = "en";
    public static final String INDONESIAN = "id";
    public static final String TAGALOG = "tl";
    public static final String TURKISH = "tr";

    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
            "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
            "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
            "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

    private TranslateLanguage() {
    }

    /** The code for a language tag such as "nl" or "pt-BR", or null when it names no language taken. */
    public static String fromLanguageTag(String tag) {
        if (tag == null) {
            return null;
        }
        String language = Locale.forLanguageTag(tag).getLanguage();
        return SUPPORTED.contains(language) ? language : null;
    }
}
