/*
 * Turns a screen Bitmap into text using one of four OCR engines, picked from the selected source
 * language, and reports the outcome through the TextCallback given at construction. recognize is
 * the entry point. It routes to a local TextRecognizer run in RecognizeTask, to the OCR web API
 * (recognizeOnline), to the Firebase cloud document recognizer (recognizeCloud), or to the
 * Firebase on-device recognizer. The web and cloud paths spend one unit of the "use" preference
 * unless "unlimitedUse" is 1. On failure the web path retries through the cloud path, and the
 * on-device path retries through the local recognizer. Except on the overlay path, recognized text
 * runs through ScreenUtils.mergeOcrLines before delivery, and the engines share state through
 * ScreenUtils statics: selectedSourceLanguage, plus textRecognizer for the local engine.
 */
package com.prilanor.translate.screen.ocr;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainActivity;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.remote.ServerSetting;
import com.translate.onscreen.transphotos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class OcrRecognizer {
    /**
     * Used for resources, preferences, the cache directory, toasts and starting MainActivity, for
     * as long as this object is used.
     */
    Context context;
    TextCallback callback;

    public OcrRecognizer(Context context, TextCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The three lists are checked in this order and the first one containing the source language
     * name wins; a name in none of them goes to the on-device recognizer.
     */
    public void recognize(Bitmap bitmap) {
        if (ScreenUtils.cyrillicLanguageNames.contains(ScreenUtils.selectedSourceLanguage.getName())) {
            // This path does not create ScreenUtils.textRecognizer. If it is null,
            // RecognizeTask catches the exception and returns the failure text.
            new RecognizeTask().execute(bitmap);

        } else if (ScreenUtils.ocrCjkLanguageNames.contains(ScreenUtils.selectedSourceLanguage.getName())) {
            // Web OCR spends one use and, on a network failure, retries the same bitmap through
            // recognizeCloud.
            recognizeOnline(bitmap);

        } else if (ScreenUtils.ocrIndicLanguageNames.contains(ScreenUtils.selectedSourceLanguage.getName())) {
            // Firebase cloud document OCR, gated by the same usage count as the web path.
            recognizeCloud(bitmap);

        } else {
            recognizeOnDevice(bitmap);
        }
    }


    /**
     * Runs Firebase's on-device recognizer asynchronously; success hands the block structure to
     * handleResults, and failure switches to the local recognizer so the caller still gets an
     * answer.
     */
    private void recognizeOnDevice(Bitmap bitmap) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        // The listeners are added without an executor, so they run on the main thread.
        FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer()
                .processImage(image)
                        .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                            @Override
                            public void onSuccess(FirebaseVisionText firebaseVisionText) {
                                Log.e("abnn", "success " + firebaseVisionText.getText());

                                handleResults(firebaseVisionText, null);
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("abnn", "fail " + e.getMessage());
                                        // fall back to the local recognizer, creating it on first use
                                        if (ScreenUtils.textRecognizer == null) {
                                            // The shared recognizer is created and initialized for
                                            // the current source language only when absent; an
                                            // existing instance is reused as it is.
                                            ScreenUtils.textRecognizer = new TextRecognizer();
                                            ScreenUtils.textRecognizer.initWithLanguage(context, ScreenUtils.selectedSourceLanguage.getName(), false);
                                            new RecognizeTask().execute(bitmap);
                                        } else {
                                            new RecognizeTask().execute(bitmap);
                                        }
                                        // The failure goes to Crashlytics after the fallback task
                                        // has been started.
                                        Crashlytics.logException(e);
                                    }
                                });


    }

    private void recognizeCloud(Bitmap bitmap) {
        // Logged on every call, before the quota check, so calls refused for lack of uses are
        // logged too.
        ScreenUtils.logGoogleCloudOcrError(ScreenUtils.selectedSourceLanguage.getName());
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        AppPreferences appPreferences = ScreenUtils.getPreferences(context);
        int countLeft = appPreferences.getInt("use");
        // Proceeds when unlimited or when uses remain; the count drops only while positive, so
        // use=1 becomes 0, and an unlimited user at 0 stays at 0.
        if (appPreferences.getInt("unlimitedUse") == 1 || countLeft > 0) {
            if (countLeft > 0) {
                appPreferences.putInt("use", countLeft - 1);
            }
        } else {
            // Out of uses: the message is shown as a toast and sent to onError, then MainActivity
            // opens with openPurchase=2.
            Toast.makeText(context, context.getResources().getString(R.string.have_0_times_to_use), Toast.LENGTH_SHORT).show();
            callback.onError(context.getResources().getString(R.string.have_0_times_to_use));
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("openPurchase", 2);
            // NEW_TASK lets startActivity work when context is not an Activity; CLEAR_TASK
            // replaces whatever that task held.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return;
        }

        com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions options;
        // A source name containing "Auto" sends no language hint, leaving detection to the
        // service; any other name sends a single hint from languageNameToCode.
        if (ScreenUtils.selectedSourceLanguage.getName().contains("Auto")) {
            options = new com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions.Builder()
                    .build();
        } else {
            options = new com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions.Builder()
                    .setLanguageHints(Arrays.asList(ScreenUtils.languageNameToCode(ScreenUtils.selectedSourceLanguage.getName())))
                    .build();
        }

        FirebaseVision.getInstance()
                .getCloudDocumentTextRecognizer(options)
                .processImage(image)
                        .addOnSuccessListener(new OnSuccessListener<com.google.firebase.ml.vision.document.FirebaseVisionDocumentText>() {
                            @Override
                            public void onSuccess(com.google.firebase.ml.vision.document.FirebaseVisionDocumentText result) {
                                // A null result or null text is reported as no_text; empty but
                                // non-null text still goes to handleResults.
                                if (result != null && result.getText() != null){
                                    Log.e("abnn", "success " + result.getText());

                                    handleResults(null, result);
                                }else {
                                    callback.onError(context.getResources().getString(R.string.no_text));
                                }

                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("abnn", "fail " + e.getMessage());
                                        // Every failure is shown as a connection problem, and the
                                        // use taken above stays spent.
                                        callback.onError(context.getResources().getString(R.string.please_connect));

                                        Crashlytics.logException(e);
                                    }
                                });
    }

    /**
     * Callers pass one argument and null for the other, and a non-null firebaseVisionText selects
     * the on-device branch. On-device blocks are put in reading order and joined one per line,
     * while cloud text is used as returned; both then pass through mergeOcrLines and optional
     * lowercasing before onResult.
     */
    private void handleResults(FirebaseVisionText firebaseVisionText, com.google.firebase.ml.vision.document.FirebaseVisionDocumentText cloudText) {
        String result = "";
        if (firebaseVisionText != null) {
            List<FirebaseVisionText.TextBlock> blocks = firebaseVisionText.getTextBlocks();
            // No blocks means nothing was read, so the call ends with no_text instead of an empty
            // result.
            if (blocks.size() == 0) {
                callback.onError(context.getResources().getString(R.string.no_text));
                return;
            }
            // The sort below reorders this copy, not the list taken from firebaseVisionText;
            // sortedList is this same list under another name.
            List<FirebaseVisionText.TextBlock> elements = new ArrayList<>();

            for (int j = 0; j < blocks.size(); j++) {
                elements.add(blocks.get(j));
                FirebaseVisionText.TextBlock word = blocks.get(j);
                Log.e("abnn", j + " top: " + word.getBoundingBox().top + " left:" + word.getBoundingBox().left + " " + word.getText());
            }
            List<FirebaseVisionText.TextBlock> sortedList = elements;

            // reading order: top to bottom, then left to right
            Collections.sort(sortedList, new Comparator<FirebaseVisionText.TextBlock>() {
                @Override
                public int compare(FirebaseVisionText.TextBlock o1, FirebaseVisionText.TextBlock o2) {
                    // Top edges decide first and left edges only break ties, so a block at top 10
                    // comes before one at top 50 whatever their left edges.
                    if (o1.getBoundingBox().top == o2.getBoundingBox().top) {
                        return o1.getBoundingBox().left < o2.getBoundingBox().left ? -1 : 1;

                    } else {
                        return o1.getBoundingBox().top < o2.getBoundingBox().top ? -1 : 1;

                    }

                }
            });

            // Each block is prefixed with a newline and the first newline is removed afterwards:
            // blocks "A" at top 10 and "B" at top 50 give "\nA\nB", then "A\nB".
            for (int j = 0; j < sortedList.size(); j++) {
                FirebaseVisionText.TextBlock word = sortedList.get(j);
                result += "\n" + word.getText();
                Log.e("abnn", "....." + j + " top: " + word.getBoundingBox().top + " left:" + word.getBoundingBox().left + " " + word.getText());

            }
            result = result.replaceFirst("\n", "");
            result = ScreenUtils.mergeOcrLines(context, result);
        } else {
            result = cloudText.getText();
            result = ScreenUtils.mergeOcrLines(context, result);
        }
        AppPreferences appPreferences = ScreenUtils.getPreferences(context);
        // When the cbLowerCase preference is set, the final text is lowercased using the default
        // locale.
        boolean cbLowerCase = appPreferences.getBoolean("cbLowerCase");
        if (cbLowerCase) result = result.toLowerCase();
        this.callback.onResult(result);
    }

    /**
     * Uploads the bitmap to the OCR web API through Retrofit, after the same usage check as
     * recognizeCloud. It is public and can also be called without going through recognize's
     * language routing.
     */
    public void recognizeOnline(Bitmap bitmap) {
        AppPreferences appPreferences = ScreenUtils.getPreferences(context);
        int countLeft = appPreferences.getInt("use");
        if (appPreferences.getInt("unlimitedUse") == 1 || countLeft > 0) {
            if (countLeft > 0) {
                appPreferences.putInt("use", countLeft - 1);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.have_0_times_to_use), Toast.LENGTH_SHORT).show();
            this.callback.onError(context.getResources().getString(R.string.have_0_times_to_use));
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("openPurchase", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return;
        }

        // A stored base_url shorter than three characters counts as unset and is seeded from the
        // target language: names in tesseractUnsupportedNames get host 3, all others host 2.
        if (ScreenUtils.getPreferences(context).getString("base_url").length() < 3) {
            if (ScreenUtils.tesseractUnsupportedNames.contains(ScreenUtils.selectedTargetLanguage.getName())) {
                ScreenUtils.getPreferences(context).putString("base_url", "https://apipro3.ocr.space/");
            } else {
                ScreenUtils.getPreferences(context).putString("base_url", "https://apipro2.ocr.space/");
            }
        }
        ScreenUtils.logSpaceOcrError(ScreenUtils.selectedSourceLanguage.getName());

        ScreenUtils.getPreferences(context).putBoolean("random", false);

        // The Tesseract-style code is sent as the API language, except for the two Chinese
        // variants, which are set to chs and cht directly.
        String language = ScreenUtils.languageNameToTesseractCode(ScreenUtils.selectedSourceLanguage.getName());
        if (ScreenUtils.selectedSourceLanguage.getName().equals("Chinese - Simplified")) {
            language = "chs";
        }
        if (ScreenUtils.selectedSourceLanguage.getName().equals("Chinese - Traditional")) {
            language = "cht";
        }
        Log.e("ocr", "language:" + language);
        // The JPEG is written to a fixed cache file and uploaded as form part "file" under a fixed
        // filename string, not its real path.
        File file = saveBitmapToFile(bitmap);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "/data/test.jpg",
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        RequestBody languagePart = RequestBody.create(MediaType.parse("multipart/form-data"), language);
        RequestBody isOverlayRequired = RequestBody.create(MediaType.parse("multipart/form-data"), "true");
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Both timeouts are 2.5 seconds; a slow server therefore lands in onFailure, which moves
        // to the next host and retries with cloud OCR.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor)
                .readTimeout(2500, TimeUnit.MILLISECONDS)
                .connectTimeout(2500, TimeUnit.MILLISECONDS)
                .build();
        // Read after the seeding above and captured by the callback, so onFailure rotates from the
        // host this request used.
        String baseUrl = ScreenUtils.getPreferences(context).getString("base_url");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url(baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        OcrApi apiService = retrofit.create(OcrApi.class);


        // A one-element array lets the anonymous callback assign the text; it is set only in the
        // non-vertical branch.
        final String[] responseText = {""};
        Boolean verticalText = ScreenUtils.getPreferences(context).getBoolean("cbVerticalText");

        // cbVerticalText selects the three-part call with isOverlayRequired=true, whose word
        // overlay ScreenUtils.parseOcrResult turns into text; otherwise only the plain ParsedText
        // of the first result is used.
        Call<OcrResponse> call = verticalText ? apiService.parseImage(body, languagePart, isOverlayRequired) : apiService.parseImage(body, languagePart);
        call.enqueue(new retrofit2.Callback<OcrResponse>() {
            @Override
            public void onResponse(Call<OcrResponse> call, Response<OcrResponse> response) {
                try {
                    String result = "";
                    if (verticalText) {
                        Log.e("heha", "start");
                        result = ScreenUtils.parseOcrResult(context, response);

                        Log.e("heha", "stop");
                    } else {
                        Log.e("ocr", "result:" + response.body().getParsedResults().get(0).getParsedText());
                        responseText[0] = response.body().toString();
                        // Deleting carriage returns and newlines joins lines with nothing between
                        // them, so "AB\r\nCD" becomes "ABCD" before mergeOcrLines.
                        result = response.body().getParsedResults().get(0).getParsedText().replace("\r", "").replace("\n", "");
                        result = ScreenUtils.mergeOcrLines(context, result);
                    }

                    callback.onResult(result);
                } catch (NullPointerException e) {
                    // A null body, null result list or null text ends here and is shown as a toast
                    // and sent to onError as failed_please_try_again.
                    Crashlytics.log("SpaceOcr NullPointerException " + ScreenUtils.selectedSourceLanguage.getName() + "-" + responseText);
                    Crashlytics.logException(e);
                    Toast.makeText(context, context.getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
                    callback.onError(context.getResources().getString(R.string.failed_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<OcrResponse> call, Throwable t) {
                // rotate to the next OCR server, refund the use and retry with cloud recognition
                if (baseUrl.contains("1")) {
                    // The test is a substring check on the whole URL: host 1 moves to 2, host 2 to
                    // 3, and anything else, including host 3, goes back to 1.
                    ScreenUtils.getPreferences(context).putString("base_url", "https://apipro2.ocr.space/");
                } else if (baseUrl.contains("2")) {
                    ScreenUtils.getPreferences(context).putString("base_url", "https://apipro3.ocr.space/");
                } else {
                    ScreenUtils.getPreferences(context).putString("base_url", "https://apipro1.ocr.space/");

                }
                AppPreferences appPreferences = ScreenUtils.getPreferences(context);
                int countLeft = appPreferences.getInt("use");
                // The use spent at the start is given back before recognizeCloud takes one again:
                // use=3 goes to 2, then 3, then 2, so the request costs one in total.
                appPreferences.putInt("use", countLeft + 1);
                // The cloud retry's own quota check and callbacks deliver the outcome of this
                // request.
                recognizeCloud(bitmap);
                ScreenUtils.logOcrTimeout(ScreenUtils.selectedSourceLanguage.getName() + "-" + ScreenUtils.selectedTargetLanguage.getName() + "-" + baseUrl);
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to test.jpg in the cache directory, overwriting the
     * file from the previous call. On a write error the error is logged and the file is still
     * returned, possibly empty or absent.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File f = new File(context.getCacheDir(), "test.jpg");
        try {
            OutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            Log.e("abc", "Error writing bitmap", e);
        }
        Log.e("abc", "convert=" + f.length() + "- listFile=" + f.listFiles());
        return f;
    }

    /**
     * onResult receives recognized text; onError receives a localized message for no text, no
     * connection, no uses left or a failed parse.
     */
    public interface TextCallback {
        void onResult(String text);

        void onError(String message);
    }

    /**
     * Runs ScreenUtils.textRecognizer.recognize off the main thread. Any exception,
     * including a null recognizer, becomes the failed_please_try_again text, delivered through
     * onResult rather than onError.
     */
    class RecognizeTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            Log.e("ann", "doInBackground start");
            String result;
            try {
                // Only the first bitmap passed to execute is read.
                result = ScreenUtils.textRecognizer.recognize(bitmaps[0], context);
            } catch (Exception e) {
                Log.e("ann", "doInBackground catch " + e.getMessage());
                Crashlytics.logException(e);

                result = context.getResources().getString(R.string.failed_please_try_again);
                return result;
            }
            Log.e("ann", "doInBackground end " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("onPostExecute", "" + result);
            super.onPostExecute(result);
            result = ScreenUtils.mergeOcrLines(context, result);
            AppPreferences appPreferences = ScreenUtils.getPreferences(context);
            boolean cbLowerCase = appPreferences.getBoolean("cbLowerCase");
            if (cbLowerCase) result = result.toLowerCase();
            callback.onResult(result);
        }

    }
}
