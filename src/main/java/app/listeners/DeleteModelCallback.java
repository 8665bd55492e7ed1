package app.listeners;

import dk.galbemex.gui.TranslationModelsActivity;
import dk.galbemex.utils.TranslationModelStorageManager;

/**
 * Ends a model delete on the translation models screen: success or failure clears the pending
 * language and renders the models again.
 */
public final class DeleteModelCallback implements TranslationModelStorageManager.OnModelsActionListener {
    public final TranslationModelsActivity activity;
    public final String language;

    public DeleteModelCallback(TranslationModelsActivity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public void onComplete() {
        activity.pendingLanguage = null;
        activity.renderModels();
    }

    @Override
    public void onFailure(Exception e) {
        onComplete();
    }
}
