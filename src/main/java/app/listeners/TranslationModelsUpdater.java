/*
 * Consumer that applies the result of a translation model query to TranslationModelsActivity. Kind
 * 0 takes a Set of TranslateRemoteModel, sorts their language codes and rebuilds modelsList with
 * one row per model. Any other kind shows the load-failed message and the retry button. Both kinds
 * act only if the activity is started and not destroyed, and requestId still equals its
 * generation, so a result from an older request is dropped.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.google.mlkit.nl.translate.TranslateRemoteModel;

import app.view.binding.TranslationModelItemBinding;

import dk.galbemex.gui.TranslationModelsActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;

import testing.mrido1.gui.R;

public final class TranslationModelsUpdater implements Consumer {
    public final int kind;
    public final TranslationModelsActivity activity;
    public final int requestId;

    public TranslationModelsUpdater(TranslationModelsActivity translationModelsActivity, int i, int i2) {
        this.kind = i2;
        this.activity = translationModelsActivity;
        this.requestId = i;
    }

    @Override
    public final void accept(Object obj) {
        int i2 = this.kind;
        int i3 = this.requestId;
        TranslationModelsActivity translationModelsActivity = this.activity;
        switch (i2) {
            case 0:
                Set set = (Set) obj;
                // For example, a query tagged 2 that finishes after generation has moved to 3
                // changes nothing.
                if (translationModelsActivity.started && i3 == translationModelsActivity.generation && !translationModelsActivity.isDestroyed()) {
                    ArrayList arrayList = new ArrayList();
                    Iterator it = set.iterator();
                    while (it.hasNext()) {
                        arrayList.add(((TranslateRemoteModel) it.next()).getLanguage());
                    }
                    // Codes are sorted by UserNameComparator kind 1 with a Collator for the first
                    // configured locale.
                    arrayList.sort(new UserNameComparator(translationModelsActivity, Collator.getInstance(translationModelsActivity.getResources().getConfiguration().getLocales().get(0)), 1));
                    // Old rows are removed first, so a repeated result replaces the list rather
                    // than adding to it.
                    translationModelsActivity.binding.modelsList.removeAllViews();
                    translationModelsActivity.binding.modelsList.setVisibility(0);
                    translationModelsActivity.binding.modelsMessage.setText(R.string.translation_models_empty);
                    // 0 is VISIBLE and 8 is GONE, so the empty message shows only when no models
                    // came back.
                    translationModelsActivity.binding.modelsMessage.setVisibility(arrayList.isEmpty() ? 0 : 8);
                    for (int i4 = 0; i4 < arrayList.size(); i4++) {
                        String str = (String) arrayList.get(i4);
                        TranslationModelItemBinding inflate = TranslationModelItemBinding.inflate(translationModelsActivity.getLayoutInflater(), translationModelsActivity.binding.modelsList, false);
                        String languageName = translationModelsActivity.getLanguageName(str);
                        TextView textView = inflate.modelName;
                        View view = inflate.deleteButton;
                        textView.setText(languageName);
                        // A protected model shows its usage note and cannot be deleted. Every
                        // delete button is also disabled while pendingLanguage is set.
                        boolean isModelProtected = translationModelsActivity.translationManager.isModelProtected(str);
                        inflate.modelUsage.setVisibility(isModelProtected ? 0 : 8);
                        view.setEnabled(!isModelProtected && translationModelsActivity.pendingLanguage == null);
                        // The content description names the language, so screen readers can tell
                        // the delete buttons apart.
                        view.setContentDescription(ViewTranslator.getTranslatedFormattedText(translationModelsActivity.getResources(), R.string.translation_delete_description, languageName));
                        view.setOnClickListener(new DeleteTranslationListener(translationModelsActivity, languageName, str));
                        // Only the last row hides its divider.
                        if (i4 == arrayList.size() - 1) {
                            inflate.divider.setVisibility(8);
                        }
                        translationModelsActivity.binding.modelsList.addView(inflate.rootView);
                    }
                    return;
                }
                return;
            default:
                if (translationModelsActivity.started && i3 == translationModelsActivity.generation && !translationModelsActivity.isDestroyed()) {
                    // The list is left as it was; only the message and the retry button change.
                    translationModelsActivity.binding.modelsMessage.setText(R.string.translation_models_load_failed);
                    translationModelsActivity.binding.modelsRetryButton.setVisibility(0);
                }
                return;
        }
    }
}
