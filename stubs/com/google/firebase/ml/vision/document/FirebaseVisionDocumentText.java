// Stand-in for Firebase ML Vision's com.google.firebase.ml.vision.document.FirebaseVisionDocumentText
// (the cloud document result): the text Debian's tesseract read.
package com.google.firebase.ml.vision.document;

public class FirebaseVisionDocumentText {
    private final String text;

    /** The stand-in's own constructor. */
    public FirebaseVisionDocumentText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
