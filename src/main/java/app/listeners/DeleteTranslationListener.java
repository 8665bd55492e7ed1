package app.listeners;

import android.view.View;

import dk.galbemex.events.EventTask;
import dk.galbemex.gui.TranslationModelsActivity;

import testing.mrido1.gui.R;

/**
 * Delete button of a saved translation model row: asks first, and EventTask kind 24 deletes the
 * model once the user confirms.
 */
public final class DeleteTranslationListener implements View.OnClickListener {
    public final TranslationModelsActivity activity;
    public final String languageName;
    public final String language;

    public DeleteTranslationListener(TranslationModelsActivity activity, String languageName, String language) {
        this.activity = activity;
        this.languageName = languageName;
        this.language = language;
    }

    @Override
    public void onClick(View view) {
        activity.showMessageDialog(R.string.translation_action_delete,
                activity.getString(R.string.translation_confirm_delete, languageName),
                new EventTask(activity, 24, language));
    }
}
