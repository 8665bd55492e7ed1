/*
 * Throws IndexOutOfBoundsException only when toIndex exceeds size, so a toIndex equal to size
 * passes, which fits exclusive end indices.
 */
package app.util;

public abstract class RangeChecks {
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size)
            throw new IndexOutOfBoundsException(
                    "toIndex (" + toIndex + ") is greater than size (" + size + ").");
    }
}
