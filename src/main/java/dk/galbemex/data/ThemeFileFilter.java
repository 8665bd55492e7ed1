package dk.galbemex.data;

import java.io.File;
import java.io.FileFilter;

/**
 * Kind 0 accepts folders (the themes of a themes directory), any other kind plain files (the
 * sounds of a theme).
 */
public final class ThemeFileFilter implements FileFilter {
    public final int kind;

    public ThemeFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return kind == 0 ? file.isDirectory() : file.isFile();
    }
}
