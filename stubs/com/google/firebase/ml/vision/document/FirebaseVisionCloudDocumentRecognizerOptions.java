// Stand-in for Firebase ML Vision's
// com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions and its Builder.
package com.google.firebase.ml.vision.document;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionCloudDocumentRecognizerOptions {
    private final List<String> languageHints;

    private FirebaseVisionCloudDocumentRecognizerOptions(List<String> languageHints) {
        this.languageHints = languageHints;
    }

    public List<String> getHintedLanguages() {
        return languageHints;
    }

    public static class Builder {
        private List<String> languageHints = new ArrayList<>();

        public Builder setLanguageHints(List<String> languageHints) {
            this.languageHints = languageHints;
            return this;
        }

        public FirebaseVisionCloudDocumentRecognizerOptions build() {
            return new FirebaseVisionCloudDocumentRecognizerOptions(languageHints);
        }
    }
}
