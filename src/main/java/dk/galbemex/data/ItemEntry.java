package dk.galbemex.data;

/**
 * Item entry with a string key, a title and a summary.
 */
public final class ItemEntry {
    final public String key;
    final public CharSequence title;
    final public CharSequence summary;

    /**
     * All fields are final; key identifies the entry, and title and summary are display text.
     */
    public ItemEntry(String key, CharSequence title, CharSequence summary) {
        this.key = key;
        this.title = title;
        this.summary = summary;
    }
}
