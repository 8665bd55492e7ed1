package app.listeners;

import dk.galbemex.data.ThemeMetadata;

import java.io.File;

/** A theme opened for editing: its draft folder and metadata. */
public final class SoundThemeLoadResult {
    public final File directory;
    public final ThemeMetadata metadata;

    public SoundThemeLoadResult(File directory, ThemeMetadata metadata) {
        this.directory = directory;
        this.metadata = metadata;
    }
}
