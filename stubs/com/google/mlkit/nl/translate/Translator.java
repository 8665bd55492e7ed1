// Stand-in for ML Kit's com.google.mlkit.nl.translate.Translator (ML Kit is not served). There is no
// real model: translate keeps the text and marks it with the target language, so "Save" into Dutch
// comes back as "[nl] Save"; the same input always gives the same output, and a text into its own
// language comes back unchanged. Like a real translator it needs the models of both languages:
// downloadModelIfNeeded records the missing ones with RemoteModelManager, and translate fails while
// one of them is not downloaded or after close. No network is used.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.ArrayList;
import java.util.List;

public class Translator {
    private final TranslatorOptions options;
    private volatile boolean closed;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("Translator is closed"));
        }
        for (String language : languages()) {
            Task<Boolean> downloaded = RemoteModelManager.getInstance()
                    .isModelDownloaded(new TranslateRemoteModel.Builder(language).build());
            if (!downloaded.isSuccessful() || !Boolean.TRUE.equals(downloaded.getResult())) {
                return Tasks.forException(new IllegalStateException("The " + language + " model is not downloaded"));
            }
        }
        if (options.getSourceLanguage().equals(options.getTargetLanguage())) {
            return Tasks.forResult(text);
        }
        return Tasks.forResult("[" + options.getTargetLanguage() + "] " + text);
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("Translator is closed"));
        }
        RemoteModelManager manager = RemoteModelManager.getInstance();
        List<Task<Void>> downloads = new ArrayList<>();
        for (String language : languages()) {
            TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();
            Task<Boolean> downloaded = manager.isModelDownloaded(model);
            if (!downloaded.isSuccessful() || !Boolean.TRUE.equals(downloaded.getResult())) {
                downloads.add(manager.download(model, conditions));
            }
        }
        // Fails with the first failed download; succeeds once every missing model is recorded.
        for (Task<Void> download : downloads) {
            if (!download.isSuccessful()) {
                return Tasks.forException(download.getException());
            }
        }
        return Tasks.forResult(null);
    }

    public void close() {
        closed = true;
    }

    private String[] languages() {
        return new String[]{options.getSourceLanguage(), options.getTargetLanguage()};
    }
}
