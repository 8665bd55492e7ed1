package app.messaging;

/** Wrapper for an int value. */
public final class IntBox {
    /**
     * Immutable; changing the value needs a new box.
     */
    public final int value;
    public IntBox(int value) {
        this.value = value;
    }
}
