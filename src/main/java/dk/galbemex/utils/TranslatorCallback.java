/*
 * Success and failure listener pair for a Task, passing the result or the error, along with the
 * captured Translator, to DynamicTranslationManager's static entry points.
 */
package dk.galbemex.utils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translator;

public final class TranslatorCallback implements OnSuccessListener, OnFailureListener {
    public final DynamicTranslationManager manager;
    public final Translator translator;

    public TranslatorCallback(DynamicTranslationManager manager, Translator translator) {
        this.manager = manager;
        this.translator = translator;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast to Void means this listener fits only tasks whose result is Void, and for those
        // the value passed on is always null.
        DynamicTranslationManager.runEnsureModelDownloadedSuccess(this.manager, this.translator, (Void) result);
    }

    @Override
    public void onFailure(Exception e) {
        DynamicTranslationManager.runModelDownloadFailure(this.manager, this.translator, e);
    }
}
