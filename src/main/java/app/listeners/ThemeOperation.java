package app.listeners;

/** A sound-theme operation that runs off the UI thread and gives its result. */
public interface ThemeOperation {
    Object run() throws Exception;
}
