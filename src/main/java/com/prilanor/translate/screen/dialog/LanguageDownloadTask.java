/*
 * Downloads the Tesseract trained-data file for one language into external storage while a
 * blocking dialog shows the percentage. The progress field links the steps: doInBackground sets it
 * and deletes the file unless it reaches 100, and onDownloadFinished treats 100 as success,
 * posting the language name on the default EventBus. Either way a toast reports the outcome. Like
 * any AsyncTask it runs once: the dialog is created in onPreExecute and dismissed in
 * onDownloadFinished.
 */
package com.prilanor.translate.screen.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.model.StringHolder;
import com.prilanor.translate.screen.remote.ServerSetting;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LanguageDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;
    String languageName, tesseractCode;
    File tessdataDir = null;
    /**
     * Stays null if the failure happens before the file path is built, and the cleanup check after
     * the finally block then skips the delete.
     */
    File trainedDataFile = null;
    /**
     * Starts at 1, and only a finished read of the whole stream brings it to 100, the value later
     * read as success.
     */
    int progress = 1;
    ProgressDialog progressDialog;

    public LanguageDownloadTask(Context context, String languageName) {
        this.context = context;
        this.languageName = languageName;
        // The Tesseract code names both the remote file and the local file, <code>.traineddata.
        tesseractCode = ScreenUtils.languageNameToTesseractCode(languageName);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.downloading_file));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user waits until onDownloadFinished dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setProgress(1);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            // LINK FILE
            URL url = new URL(ServerSetting.url("https://github.com/tesseract-ocr/tessdata/raw/4.00/" + tesseractCode + ".traineddata"));
            Log.e("url:", url.toString());
            // CONNECT MANAGER
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // GET FILE SIZE, -1 when the server does not send it (chunked or compressed)
            int totalLength = urlConnection.getContentLength();

            //mkdir
            File screenTranslate = new File(Environment.getExternalStorageDirectory() + "/ScreenTranslate1102");
            if (!screenTranslate.exists()) {
                // mkdirs creates any missing parents, and the tessdata folder below needs only
                // mkdir because its parent now exists.
                screenTranslate.mkdirs();
            }
            tessdataDir = new File(Environment.getExternalStorageDirectory() + "/ScreenTranslate1102/tessdata");
            if (!tessdataDir.exists()) {
                tessdataDir.mkdir();
            }
            // create a File object for the output file
            trainedDataFile = new File(tessdataDir, tesseractCode + ".traineddata");
            if (!trainedDataFile.exists()) {
                trainedDataFile.createNewFile();
                Log.e("ScreenTranslate1102", "File Created");
            }
            // attach the OutputStream to the file object
            fileOutput = new FileOutputStream(trainedDataFile);

            // PROCESS TO DOWNLOAD
            inputStream = urlConnection.getInputStream();

            // INIT VALUE
            int downloadedSize = 0;
            byte[] bf = new byte[1024];
            int bufferLength;

            // CREATE WHILE LOOP TO DOWNLOAD
            while ((bufferLength = inputStream.read(bf)) != -1) {
                fileOutput.write(bf, 0, bufferLength);
                downloadedSize += bufferLength;
                // With a totalLength of 2,000,000, 1,000,000 bytes downloaded gives 50, and the
                // full file gives 100. An unknown length leaves the progress where it is.
                if (totalLength > 0)
                    progress = (int) (downloadedSize * 100L / totalLength);

                //UPDATE PROGRESS
                if (progress > 0)
                    progressDialog.setProgress(progress);
            }
            fileOutput.close();
            inputStream.close();
            // Read to the end of a stream of unknown length: the whole file is here.
            if (totalLength <= 0)
                progress = 100;
        } catch (final Exception e) {
            Log.e("abn", "error...." + e.getMessage() + " fileName:" + tesseractCode);
            e.getLocalizedMessage();
            Crashlytics.log("Dowload language fail: " + tesseractCode);
            Crashlytics.logException(e);
        } finally {
            // Closes whatever the try block left open after a failure; closing an already closed
            // stream has no effect.
            try {
                if (fileOutput != null) fileOutput.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        // A failed download leaves no partial file that would pass for the language's data.
        if (progress != 100 && trainedDataFile != null) trainedDataFile.delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onDownloadFinished(aVoid);
    }

    protected void onDownloadFinished(Void aVoid) {
        try {
            // Success means progress is exactly 100, and StringHolder subscribers receive the
            // language name only after the file is in place.
            if (progress == 100) {
                Toast.makeText(context, context.getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new StringHolder(languageName));
                progressDialog.dismiss();
                Log.e("abcc", "download success ....." + languageName);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }
}
