package app.listeners;

import dk.galbemex.gui.TranslationModelsActivity;
import dk.galbemex.utils.TranslationModelStorageManager;

/**
 * Ends a model delete on the translation models screen: success or failure clears the pending
 * language and renders the models again.
 */
public final class DeleteModelCallback implements TranslationModelStorageManager.OnModelsActionListener {
    public final TranslationModelsActivity activity;

    /** The language is the one the activity holds as pendingLanguage. */
    public DeleteModelCallback(TranslationModelsActivity activity, String language) {
        this.activity = activity;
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
