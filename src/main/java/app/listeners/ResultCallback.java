package app.listeners;

/** Told once whether an end-to-end delivery went through. */
public interface ResultCallback {
    void accept(boolean delivered);
}
