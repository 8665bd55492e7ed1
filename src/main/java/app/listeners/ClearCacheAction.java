package app.listeners;

import dk.galbemex.gui.TranslationModelsActivity;

/**
 * Clears the translation cache once the user has confirmed it on the translation models screen.
 */
public final class ClearCacheAction implements Runnable {
    public final int kind;
    public final TranslationModelsActivity activity;

    public ClearCacheAction(TranslationModelsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set before rendering so that renderModels disables the clear button while the cache is
        // being cleared.
        activity.downloadBusy = true;
        activity.binding.clearCacheButton.setEnabled(false);
        activity.renderModels();
        activity.translationManager.clearCache(() -> {
            activity.downloadBusy = false;
            activity.renderModels();
        }, new UiResultConsumer(4, activity));
    }
}
