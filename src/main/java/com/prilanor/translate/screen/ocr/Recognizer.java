/*
 * Recognizes text in a bitmap by picking an engine from the language name: a local extractor on an
 * AsyncTask for Cyrillic languages, the OCR.space HTTP API for CJK languages, Firebase cloud
 * document recognition for Indic languages, and Firebase on-device recognition for the rest.
 * Callers get output only through ResultCallback, mostly from asynchronous completions. The two
 * remote paths share a quota: the "use" counter in preferences is spent per call unless
 * "unlimitedUse" is 1, and an empty quota sends the user to MainActivity. An OCR.space failure
 * rotates the stored server, refunds the use and retries through the cloud path.
 */
package com.prilanor.translate.screen.ocr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainActivity;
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

public class Recognizer {
    Context context;
    /**
     * Reused for every Cyrillic request and reinitialized with the requested language each time
     * before an OcrTask starts.
     */
    com.prilanor.translate.screen.ScreenShot.TextRecognizer extractor = new com.prilanor.translate.screen.ScreenShot.TextRecognizer();
    ResultCallback callback;
    /**
     * Receives either text or a user-facing message; the OcrTask timeout and a failed local
     * recognition deliver their messages through onResult rather than onError, and an exhausted
     * quota calls onError synchronously from inside recognize.
     */
    public interface ResultCallback{
        void onResult(String result);
        void onError(String error);
    }
    public Recognizer(Context context, ResultCallback callback){
        this.context = context;
        this.callback = callback;
    }
    /**
     * The checks run in a fixed order, so a name found in several language sets goes to the first
     * matching engine; a name in none of the Cyrillic, CJK or Indic sets falls through to
     * on-device Firebase, which spends no quota.
     */
    public void recognize(final Bitmap bitmap, String language){
        if(ScreenUtils.cyrillicLanguageNames.contains(language)){
            // Initialization happens on the calling thread before the task is queued, so the
            // background recognition starts with this language loaded.
            extractor.initWithLanguage(context, language, true);
            new OcrTask().execute(bitmap);
        }else{
            if(ScreenUtils.ocrCjkLanguageNames.contains(language)){
                recognizeWithOcrSpace(bitmap, language);
            }else{
                if(ScreenUtils.ocrIndicLanguageNames.contains(language)){
                    recognizeWithCloud(bitmap, language);
                }else{
                    recognizeWithFirebase(bitmap);
                }
            }
        }
    }
    /**
     * Runs the on-device recognizer without touching the quota; success passes the result to
     * handleResults with a null document so the block-sorting branch runs, and any failure reports
     * a slow-network message.
     */
    private void recognizeWithFirebase(Bitmap bitmap){
        com.google.firebase.ml.vision.common.FirebaseVisionImage image = com.google.firebase.ml.vision.common.FirebaseVisionImage.fromBitmap(bitmap);
        com.google.firebase.ml.vision.FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer()
                .processImage(image)
                .addOnSuccessListener(new OnSuccessListener<com.google.firebase.ml.vision.text.FirebaseVisionText>() {
                    @Override
                    public void onSuccess(com.google.firebase.ml.vision.text.FirebaseVisionText firebaseVisionText) {
                        Log.e("abnn","success "+firebaseVisionText.getText());
                        handleResults(firebaseVisionText,null);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("abnn","fail "+e.getMessage());
                callback.onError("Your network is slow, Please wait and try again after 30 seconds to 1 minute");
                Crashlytics.logException(e);
            }
        });
    }
    /**
     * Charges one use before calling the cloud document recognizer. The decrement is
     * unconditional, unlike in recognizeWithOcrSpace, so with unlimitedUse set the counter can go
     * below zero. As the OCR.space fallback its charge offsets the refund there: use 3 becomes 2
     * after OCR.space, 3 after the refund and 2 after this call.
     */
    private void recognizeWithCloud(final Bitmap bitmap, final String language){
        final com.google.firebase.ml.vision.common.FirebaseVisionImage image = com.google.firebase.ml.vision.common.FirebaseVisionImage.fromBitmap(bitmap);
        AppPreferences preferences = ScreenUtils.getPreferences(context);
        int use = preferences.getInt("use");
        // The quota is exhausted only when unlimitedUse is not 1 and use is 0 or less; the user
        // then gets a toast, the callback gets the same message, and MainActivity starts with
        // openPurchase set to 2. NEW_TASK is required because context need not be an Activity, and
        // CLEAR_TASK replaces the existing task.
        if(preferences.getInt("unlimitedUse") != 1 && use <= 0){
            Toast.makeText(context, context.getResources().getString(R.string.have_0_times_to_use), Toast.LENGTH_SHORT).show();
            callback.onError(context.getResources().getString(R.string.have_0_times_to_use));
            Intent purchase = new Intent(context, MainActivity.class);
            purchase.putExtra("openPurchase", 2);
            purchase.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(purchase);
        }else{
            preferences.putInt("use", use - 1);
            com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions options =
                    new com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions.Builder()
                            .setLanguageHints(Arrays.asList(ScreenUtils.languageNameToCode(language)))
                            .build();
            com.google.firebase.ml.vision.FirebaseVision.getInstance().getCloudDocumentTextRecognizer(options).processImage(image)
                    .addOnSuccessListener(new OnSuccessListener<com.google.firebase.ml.vision.document.FirebaseVisionDocumentText>() {
                        @Override
                        public void onSuccess(com.google.firebase.ml.vision.document.FirebaseVisionDocumentText text) {
                            // A null result or null text counts as no text found, so handleResults
                            // never receives a null document from this path.
                            if(text == null|| text.getText() == null){
                                callback.onError(context.getResources().getString(R.string.no_text));
                            }else{
                            Log.e("abnn","success "+text.getText());
                            handleResults(null,text);}
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("abnn","fail "+e.getMessage());
                    callback.onError(context.getResources().getString(R.string.please_connect));
                    Crashlytics.logException(e);
                }
            });
        }

    }
    /**
     * Callers pass exactly one non-null argument: on-device text takes the block-sorting branch,
     * otherwise the cloud document text is used in the order returned. Both branches end in
     * mergeOcrLines, optional lowercasing via cbLowerCase, and onResult; only the on-device branch
     * can stop early with a no-text error when it finds zero blocks.
     */
    private void handleResults(com.google.firebase.ml.vision.text.FirebaseVisionText result, com.google.firebase.ml.vision.document.FirebaseVisionDocumentText textCloud){
        String recognizeResult = "";
        if(result != null) {
            List<com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock> blocks = result.getTextBlocks();
            if(blocks.size() == 0){
                callback.onError(context.getResources().getString(R.string.no_text));
                return;
            }
            // The blocks are copied into a separate list so the sort leaves the recognizer's own
            // list untouched.
            List<com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock> list = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                list.add(blocks.get(i));
                com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock word = blocks.get(i);
                Log.e("abnn", i + " top: " + word.getBoundingBox().top + " left:" + word.getBoundingBox().left + " " +word.getText());
            }
            // Reading order: top edge first, then left edge.
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2){
                    return compareWords((com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock)o1, (com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock)o2);
                }

                public int compareWords(com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock line1, com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock line2){
                    // For example, boxes with tops 40 and 10 put the top-10 block first, and two
                    // blocks both at top 10 with lefts 200 and 5 put the left-5 block first. Tops
                    // are compared as exact pixels, so a block one pixel lower sorts after the
                    // whole row whatever its left edge.
                    if(line1.getBoundingBox().top == line2.getBoundingBox().top) {
                        return line1.getBoundingBox().left >= line2.getBoundingBox().left ? 1 : -1;
                    }else{
                        return line1.getBoundingBox().top >= line2.getBoundingBox().top ? 1 : -1;
                    }
                }
            });
            for (int i = 0; i < list.size(); i++) {
                com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock word = list.get(i);
                // Each block is prefixed with a newline, so blocks A and B give "\nA\nB"; the next
                // step strips the leading newline to leave "A\nB".
                recognizeResult = recognizeResult + "\n" + word.getText();
                Log.e("abnn", "....." + i + " top: " + word.getBoundingBox().top + " left:" + word.getBoundingBox().left + " " + word.getText());
            }
            recognizeResult = recognizeResult.replaceFirst("\n", "");
            recognizeResult = ScreenUtils.mergeOcrLines(context, recognizeResult);
        }else{
            // Cloud document text keeps the service's own ordering and is merged without sorting.
            String text = textCloud.getText();
            recognizeResult = ScreenUtils.mergeOcrLines(context, text);
        }
        if(ScreenUtils.getPreferences(context).getBoolean("cbLowerCase")){
            recognizeResult = recognizeResult.toLowerCase();
        }
        callback.onResult(recognizeResult);
    }
    /**
     * Sends the bitmap to OCR.space with the code from languageNameToTesseractCode, using the
     * server stored in base_url. Unlike the cloud path it decrements use only while it is
     * positive, so a user with unlimitedUse and use 0 is not driven negative.
     */
    public void recognizeWithOcrSpace(final Bitmap bitmap, final String languageName){
        AppPreferences preferences = ScreenUtils.getPreferences(context);
        int use = preferences.getInt("use");
        if(preferences.getInt("unlimitedUse") != 1 && use <= 0){
            Toast.makeText(context, context.getResources().getString(R.string.have_0_times_to_use), Toast.LENGTH_SHORT).show();
            callback.onError(context.getResources().getString(R.string.have_0_times_to_use));
            Intent purchase = new Intent(context, MainActivity.class);
            purchase.putExtra("openPurchase", 2);
            purchase.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(purchase);
        }else {
            if(use > 0){
                preferences.putInt("use", use - 1);
            }
            // A stored URL shorter than three characters, such as an unset value, is replaced by a
            // default server chosen from the selected target language rather than from
            // languageName.
            if(ScreenUtils.getPreferences(context).getString("base_url").length()< 3){
                if(ScreenUtils.tesseractUnsupportedNames.contains(ScreenUtils.selectedTargetLanguage.getName())){
                    ScreenUtils.getPreferences(context).putString("base_url", "https://apipro3.ocr.space/");
                }else{
                    ScreenUtils.getPreferences(context).putString("base_url", "https://apipro2.ocr.space/");
                }
            }
            String language = ScreenUtils.languageNameToTesseractCode(languageName);
            // The two Chinese variants override the mapped code with chs and cht.
            if(languageName.equals("Chinese - Simplified")){
                language = "chs";
            }
            if(languageName.equals("Chinese - Traditional")){
                language = "cht";
            }
            Log.e("ocr", "language:" + language);
            // The bitmap is written to a fixed cache file, test.jpg, which each call overwrites,
            // and is uploaded as the multipart file part.
            File photo = saveToTempFile(bitmap);
            RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), photo);
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", "/data/test.jpg", filePart);
            RequestBody languageString = RequestBody.create(MediaType.parse("multipart/form-data"), language);
            RequestBody isOverlayRequired = RequestBody.create(MediaType.parse("multipart/form-data"), "true");
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Read and connect timeouts of 2.5 s each make a slow server fail quickly into
            // onFailure, which starts the cloud fallback.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .readTimeout(2500, TimeUnit.MILLISECONDS).connectTimeout(2500, TimeUnit.MILLISECONDS)
                    .build();
            final String baseUrl = ScreenUtils.getPreferences(context).getString("base_url");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url(baseUrl))
                    .client(okHttpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            OcrApi ocrApi = retrofit.create(OcrApi.class);
            // With cbVerticalText on, the three-part request also sends isOverlayRequired as true
            // and the response goes through parseOcrResult; otherwise the two-part request is sent
            // and only the first parsed result's text is read.
            final Boolean verticalText = ScreenUtils.getPreferences(context).getBoolean("cbVerticalText");
            Call<OcrResponse> call = verticalText ? ocrApi.parseImage(file, languageString, isOverlayRequired) : ocrApi.parseImage(file, languageString);
            call.enqueue(new Callback<OcrResponse>() {
                @Override
                public void onResponse(Call<OcrResponse> call, Response<OcrResponse> response) {
                    try {
                        String resultString = "";
                        if(verticalText){
                            Log.e("heha","start");
                            resultString = ScreenUtils.parseOcrResult(context, response);
                            Log.e("heha","stop");
                        }else{
                            Log.e("ocr", "result:" + response.body().getParsedResults().get(0).getParsedText());

                            // Carriage returns and newlines are removed outright, so lines are
                            // joined with no separator: "AB\r\nCD" becomes "ABCD" before
                            // mergeOcrLines. This branch does not apply the cbLowerCase setting.
                            resultString = response.body().getParsedResults().get(0).getParsedText().replace("\r", "").replace("\n", "");
                            resultString = ScreenUtils.mergeOcrLines(context, resultString);
                        }
                        callback.onResult(resultString);
                    }catch (NullPointerException e){
                        Toast.makeText(context, context.getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
                        callback.onError(context.getResources().getString(R.string.failed_please_try_again));
                    }
                }
                @Override
                public void onFailure(Call<OcrResponse> call, Throwable t) {
                    Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    // Switch to the next OCR server, refund the use and retry with cloud recognition.
                    if(baseUrl.contains("1")){
                        ScreenUtils.getPreferences(context).putString("base_url", "https://apipro2.ocr.space/");
                    }else if(baseUrl.contains("2")){
                        ScreenUtils.getPreferences(context).putString("base_url", "https://apipro3.ocr.space/");
                    }else{
                        ScreenUtils.getPreferences(context).putString("base_url", "https://apipro1.ocr.space/");
                    }
                    AppPreferences pre = ScreenUtils.getPreferences(context);
                    // The refund is added even when no use was spent above, because
                    // recognizeWithCloud charges again; with unlimitedUse and use 0 the counter
                    // goes 0, 1, 0.
                    pre.putInt("use", pre.getInt("use") + 1);
                    recognizeWithCloud(bitmap, languageName);
                    Crashlytics.log(languageName);
                    Crashlytics.logException(t);
                }
            });
        }
    }
    /**
     * Writes the bitmap as quality-100 JPEG into the cache directory and returns the file even
     * when writing throws, so the upload may then carry an empty or partial file.
     */
    private File saveToTempFile(Bitmap bitmap){
        File f = new File(context.getCacheDir(), "test.jpg");
        try{
            OutputStream os = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e){
            Log.e("abc", "Error writing bitmap", e);
        }
        Log.e("abc","convert="+f.length()+"- listFile="+ f.listFiles());
        return f;
    }
    /**
     * Runs the local extractor off the main thread with a 7-second watchdog started in
     * onPreExecute.
     */
    class OcrTask extends AsyncTask<Bitmap, Void, String>{

        @Override
        protected void onPreExecute() {
            // Using the full duration as the tick interval leaves only onFinish doing work. If the
            // task is still running after 7 s it is cancelled without interrupting its thread,
            // which stops onPostExecute from being called, and the callback gets the smaller-area
            // hint as a result instead.
            new CountDownTimer(7000, 7000) {
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    if(getStatus() == Status.RUNNING){
                        OcrTask.this.cancel(false);
                        callback.onResult(context.getResources().getString(R.string.you_need_select_smaller_area));
                    }
                }
            }.start();
        }

        @Override
        protected void onPostExecute(String s) {
            // Called only for tasks the watchdog did not cancel.
            showResult(s);
        }

        // Automatically runs on a background thread.
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return recognizeInBackground(bitmaps);
        }

        /**
         * Only the first bitmap is used. Any exception becomes the failure message string, which
         * then passes through showResult like recognized text, including merging and lowercasing.
         */
        protected String recognizeInBackground(Bitmap... bitmaps) {
            String result;
            try {
                result = extractor.recognize(bitmaps[0], context);
            }catch (Exception e){
                Crashlytics.logException(e);
                result = context.getResources().getString(R.string.failed_please_try_again);
            }
            return result;
        }
        /**
         * Post-processes the same way as handleResults: merge lines, lowercase when cbLowerCase is
         * set, then deliver through onResult.
         */
        protected void showResult(String result){
            super.onPostExecute(result);
            result = ScreenUtils.mergeOcrLines(context, result);
            if(ScreenUtils.getPreferences(context).getBoolean("cbLowerCase")){
                result = result.toLowerCase();
            }
            Log.e("mmm", "detect language download xong:" + result);
            callback.onResult(result);
        }
    }
}
