/*
 * Formats a byte count and shows it as the cache size in the translation models screen, but only
 * if that screen still wants this result.
 */
package app.listeners;

import android.text.format.Formatter;

import dk.galbemex.gui.TranslationModelsActivity;

import java.util.function.LongConsumer;

public final class FileSizeConsumer implements LongConsumer {

    public final TranslationModelsActivity activity;
    public final int requestId;

    public FileSizeConsumer(TranslationModelsActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void accept(long size) {
        // The result is dropped if the activity has not started or is destroyed, or if its
        // generation has moved past the requestId captured at construction, so a slow, stale size
        // query never overwrites a newer one.
        if (activity.started && requestId == activity.generation && !activity.isDestroyed()) {
            activity.binding.cacheSize.setText(Formatter.formatShortFileSize(activity, size));
        }
    }
}
