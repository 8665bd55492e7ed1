/*
 * Wraps an ArrayList, iterates it in insertion order, and takes equality and hash from its
 * contents.
 */
package app.core2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds elements in a list and iterates over them in order.
 */
public final class IterableList extends ListBase implements Iterable {

    public final ArrayList items =
            new ArrayList();

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        // Only another IterableList with equal items is equal, which matches hashCode, so equal
        // contents give equal hashes.
        return object instanceof IterableList && ((IterableList) object).items.equals(items);
    }

    @Override
    public final int hashCode() {

        return items.hashCode();
    }

    @Override
    public final Iterator iterator() {

        return items.iterator();
    }

}
