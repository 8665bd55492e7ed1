/*
 * Passes the stored file to SoundThemeStore.deleteRecursively on whatever thread runs it; the mode
 * value changes nothing, because every case makes the same call.
 */
package app.listeners;

import dk.galbemex.data.SoundThemeStore;

import java.io.File;

/**
 * Runnable that deletes the given file through SoundThemeStore.
 */
public final class FileDeleteRunnable implements Runnable{
        /**
         * Any value, including one with no case, reaches the same delete call.
         */
        public final int mode;
        public final File file;

        public FileDeleteRunnable(File file, int mode) {
            this.mode=mode;
            this.file = file;
        }

        @Override
        public final void run() {
            switch ( mode ) {
                default:
                case 0:
                    SoundThemeStore.deleteRecursively(this.file);
                break;
        
                case 1:
                    SoundThemeStore.deleteRecursively(this.file);
                break;
        
                case 2:
                    SoundThemeStore.deleteRecursively(this.file);
            }
        }

    }
