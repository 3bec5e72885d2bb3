// Stand-in for Firebase ML Vision's cloud recognizer
// com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer: reads the image with
// Debian's tesseract off the main thread, in the first language hint that has Debian data
// (else English), and completes a Task. A picture with no text gives a null result, as the
// cloud gives no document text then.
package com.google.firebase.ml.vision.document;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import localstubs.ocr.LocalTesseract;

public class FirebaseVisionDocumentTextRecognizer {
    private static final Executor OCR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "firebase-cloud-vision-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final String lang;

    public FirebaseVisionDocumentTextRecognizer(FirebaseVisionCloudDocumentRecognizerOptions options) {
        lang = tesseractLanguage(options == null ? null : options.getHintedLanguages());
    }

    // Hints are two-letter codes ("ru"); Debian's data files use three letters ("rus").
    private static String tesseractLanguage(List<String> hints) {
        // Hints with no installed Debian data are skipped, and with none left it reads English,
        // where the cloud service detects the language itself when given no usable hint.
        if (hints != null) {
            for (String hint : hints) {
                if (hint == null || hint.isEmpty()) {
                    continue;
                }
                try {
                    String code = new Locale(hint).getISO3Language();
                    if (LocalTesseract.hasData(null, code)) {
                        return code;
                    }
                } catch (MissingResourceException ignored) {
                    // not a known language code
                }
            }
        }
        return "eng";
    }

    public Task<FirebaseVisionDocumentText> processImage(FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionDocumentText> source = new TaskCompletionSource<>();
        final byte[] png = LocalTesseract.png(image.getBitmap());
        OCR.execute(() -> {
            try {
                List<LocalTesseract.Word> words = LocalTesseract.read(png, null, lang);
                source.setResult(words.isEmpty() ? null : new FirebaseVisionDocumentText(LocalTesseract.text(words)));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
