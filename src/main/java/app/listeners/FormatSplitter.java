package app.listeners;

import java.util.regex.Pattern;

/**
 * Splits a format string at its specifiers for ViewTranslator.getTranslatedFormattedText.
 */
public final class FormatSplitter {
    /**
     * One java.util.Formatter specifier: group 1 the argument index (or null), 2 the flags, 3 the
     * width, 4 the precision (or null) and 5 the conversion, with its t/T prefix for date and time.
     */
    public static final Pattern FORMAT_SPECIFIER =
            Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(<]*)(\\d*)(?:\\.(\\d+))?([tT]?[a-zA-Z%])");

    private FormatSplitter() {
    }
}
