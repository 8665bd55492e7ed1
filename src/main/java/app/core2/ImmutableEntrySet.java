/*
 * Presents stored entries as a fixed-size set that asks its MapStore to decide membership. size is
 * the value passed in rather than entries.length. Copying and both iterators go through
 * entryView(), and the iterators start at index 0.
 */
package app.core2;

import java.util.Iterator;
import java.util.Map;

import app.util.l_2;

/** An entry set whose membership is looked up in its {@link MapStore}. */
public final class ImmutableEntrySet extends ImmutableList {

    public final transient MapStore map;

    public final transient int size;

    public final transient Object[] entries;

    public ImmutableEntrySet(MapStore map, Object[] entries, int size) {

        this.map = map;
        this.entries = entries;
        this.size = size;
    }

    @Override
    public final int copyTo(Object[] destination) {

        return entryView().copyTo(destination);
    }

    @Override
    public final EntryView createEntryView() {

        return new EntryIterator(this);
    }

    @Override
    public final int size() {

        return size;
    }

    @Override
    public final boolean contains(Object object) {

        // Only the map decides: an Entry counts when its value is non-null and equals
        // map.get(key), so an entry with a null value is never contained, and anything that is not
        // an Entry is absent.
        if (object instanceof Map.Entry<?, ?>) {
            Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) object;
            Object key_ = entry.getKey();
            Object value_ = entry.getValue();
            if (value_ != null && value_.equals(map.get((key_))))
                return true;
        }
        return false;
    }

    @Override
    public final l_2 elementIterator() {

        return entryView().listIterator(0);
    }

    @Override
    public final Iterator iterator() {

        return entryView().listIterator(0);
    }

}
