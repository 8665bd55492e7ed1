/*
 * An immutable triple of an integer code, a title and a summary. The text fields are kept as
 * given, null included.
 */
package dk.galbemex.data;

public final class TitledItem {
    public final int code;
    public final CharSequence title;
    public final CharSequence summary;

    public TitledItem(int i, CharSequence charSequence, CharSequence charSequence2) {
        this.code = i;
        this.title = charSequence;
        this.summary = charSequence2;
    }
}
