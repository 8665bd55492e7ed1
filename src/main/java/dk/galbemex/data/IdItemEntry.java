/*
 * Immutable holder that pairs an int id with a title and a summary, all set once in the
 * constructor.
 */
package dk.galbemex.data;

public final class IdItemEntry {
    final public int id;
    final public CharSequence title;
    final public CharSequence summary;

    public IdItemEntry(int id, CharSequence title, CharSequence summary) {
        this.id = id;
        this.title = title;
        this.summary = summary;
    }
}
