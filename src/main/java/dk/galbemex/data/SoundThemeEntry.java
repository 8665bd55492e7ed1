package dk.galbemex.data;

import java.io.File;

/**
 * One installed sound theme as SoundThemeStore lists it: its id (the folder name), metadata,
 * folder, whether it lies in the app's own themes directory (so it can be edited and deleted
 * there) and how many event sounds it has.
 */
public final class SoundThemeEntry {
    public final String name;
    public final ThemeMetadata metadata;
    public final File directory;
    public final boolean local;
    public final int count;

    public SoundThemeEntry(String name, ThemeMetadata metadata, File directory, boolean local, int count) {
        this.name = name;
        this.metadata = metadata;
        this.directory = directory;
        this.local = local;
        this.count = count;
    }
}
