package app.listeners;

import android.text.SpannedString;

/**
 * The request pending for one translated property of a view, tab, menu item or activity: the
 * annotated text sent and the translation generation it was sent in.
 */
public final class TranslationSlot {
    public SpannedString text;
    public long generation;
}
