package app.listeners;

import java.io.File;
import java.util.function.ToLongFunction;

/** Sorts files by the time they were last changed. */
public final class FileLastModifiedKey implements ToLongFunction<File> {
    @Override
    public long applyAsLong(File file) {
        return file.lastModified();
    }
}
