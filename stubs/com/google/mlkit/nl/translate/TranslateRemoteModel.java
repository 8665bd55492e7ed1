// Stand-in for ML Kit's com.google.mlkit.nl.translate.TranslateRemoteModel (ML Kit is not served):
// the model of one language, named by its language code.
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

public class TranslateRemoteModel extends RemoteModel {
    private TranslateRemoteModel(String language) {
        super(language);
    }

    public String getLanguage() {
        return getModelName();
    }

    public static class Builder {
        private final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
