/*
 * One object acts as a model-status listener and as the success and failure listener of a Task.
 * Each callback forwards to a static DynamicTranslationManager entry point, together with the
 * request id and language captured at construction.
 */
package dk.galbemex.utils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LanguageModelCallback
        implements TranslationModelStorageManager.OnModelStatusListener, OnSuccessListener, OnFailureListener {
    public final DynamicTranslationManager manager;
    public final long requestId;
    public final String language;

    public LanguageModelCallback(DynamicTranslationManager manager, String language, long requestId) {
        this.manager = manager;
        this.requestId = requestId;
        this.language = language;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast requires the attached Task to yield a String; any other result type throws
        // ClassCastException here.
        DynamicTranslationManager.runTranslateCacheCompletion(this.manager, this.requestId, this.language,
                (String) result);
    }

    @Override
    public void onFailure(Exception e) {
        DynamicTranslationManager.runTranslateFailure(this.manager, this.requestId, this.language, e);
    }

    @Override
    public void onResult(boolean isDownloaded) {
        DynamicTranslationManager.runUpdateTargetLanguage(this.manager, this.requestId, this.language, isDownloaded);
    }
}
