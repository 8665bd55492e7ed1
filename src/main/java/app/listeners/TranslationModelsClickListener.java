/*
 * Handles the buttons of the translation models screen by mode. Mode 0 starts a model download for
 * the current target language, mode 1 re-renders the model list, and any other mode asks for
 * confirmation before clearing the cache through ClearCacheAction.
 */
package app.listeners;

import android.view.View;

import dk.galbemex.gui.TranslationModelsActivity;

import testing.mrido1.gui.R;

/**
 * Click listener for the buttons of the translation models screen.
 */
public final class TranslationModelsClickListener implements View.OnClickListener {
    public final int mode;
    public final TranslationModelsActivity activity;

    public TranslationModelsClickListener(TranslationModelsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                String message = activity.translationManager
                        .prepareDownloadForLanguage(activity.translationManager.getCurrentTargetLanguage());
                // A null message means the download can start at once. Otherwise the message is
                // shown first, and startDownload is passed as the dialog's action.
                if (message == null) {
                    activity.startDownload();
                    // Leaves the switch here, so the message dialog below is not shown.
                    break;
                }
                activity.showMessageDialog(R.string.translation_action_download, message, activity::startDownload);
                break;
            case 1:
                activity.renderModels();
                break;
            default:
                activity.showMessageDialog(R.string.translation_action_clear_cache,
                        activity.getString(R.string.translation_confirm_clear_cache),
                        new ClearCacheAction(activity, 2));
                break;
        }
    }
}
