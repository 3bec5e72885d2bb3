// Stand-in for Firebase ML Vision's com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
// (on-device): reads English with Debian's tesseract off the main thread and completes a Task.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import localstubs.ocr.LocalTesseract;

public class FirebaseVisionTextRecognizer {
    private static final Executor OCR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "firebase-vision-stand-in");
        t.setDaemon(true);
        return t;
    });

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<>();
        final byte[] png = LocalTesseract.png(image.getBitmap());
        OCR.execute(() -> {
            try {
                // This always reads as English, where the SDK's on-device recognizer takes text in
                // any Latin-script language.
                source.setResult(new FirebaseVisionText(LocalTesseract.read(png, null, "eng")));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
