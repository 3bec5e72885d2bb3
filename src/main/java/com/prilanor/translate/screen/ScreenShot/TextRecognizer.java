/*
 * Holds one Tesseract engine for reading text from bitmaps. init builds it for the app-wide
 * language code, first working that code out from the saved source language if it is still null.
 * initWithLanguage builds it for a named language. When that fails, it either shows a download
 * dialog here or opens TransparentActivity with extra 2 so that activity shows its own. recognize
 * calls init when no engine is held. Tesseract is given the app data folder and reads the
 * traineddata files in its tessdata subfolder.
 */
package com.prilanor.translate.screen.ScreenShot;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilanor.translate.screen.MainApplication;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TransparentActivity;
import com.prilanor.translate.screen.dialog.LanguageDownloadTask;
import com.translate.onscreen.transphotos.R;

import java.util.List;

public class TextRecognizer {

    /**
     * Null means no usable engine. Both init methods set it back to null when building the engine
     * throws.
     */
    TessBaseAPI tessApi = null;

    public void init(Context context) {
        // An engine from an earlier init is ended before it is replaced, freeing its memory.
        if (tessApi != null) tessApi.end();
        tessApi = new TessBaseAPI();
        String directory = MainApplication.instance.getDataDirectory();
        try {
            if (MainApplication.languageCode == null) {
                MainApplication.languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(context).getName());
            }
            tessApi.init(directory, MainApplication.languageCode);
        } catch (Exception e) {
            Crashlytics.log(MainApplication.languageCode);
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("error", e.getMessage());
            // No half-made engine is kept: recognize builds one again on its next call.
            tessApi.end();
            tessApi = null;
        }
    }

    public void initWithLanguage(Context context, String language, boolean canShowDownloadDialog) {
        if (tessApi != null) tessApi.end();
        tessApi = new TessBaseAPI();
        String directory = MainApplication.instance.getDataDirectory();
        try {
            // The display name is turned into a Tesseract code here; MainApplication.languageCode
            // is not changed, so a later plain init still uses the older code.
            tessApi.init(directory, ScreenUtils.languageNameToTesseractCode(language));
        } catch (Exception e) {
            Crashlytics.log(language);
            Crashlytics.logException(e);
            tessApi.end();
            tessApi = null;
            // Passing true shows the dialog in the given context. Otherwise the prompt is moved
            // into TransparentActivity.
            if(canShowDownloadDialog) {
                showDownloadDialog(context, language);
            }else {
                // Extra 2 sends TransparentActivity's onCreate into its last branch, the download
                // prompt. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it,
                // and CLEAR_TASK clears that activity's task first.
                Intent i = new Intent(context, TransparentActivity.class);
                i.putExtra("intVariableName", 2);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
        }
    }

    /**
     * Recognition runs in full and synchronously on the calling thread; getUTF8Text returns only
     * after the image has been read.
     */
    public String recognize(Bitmap img, Context context) {
        if (tessApi == null) {
            init(context);
        }
        tessApi.setImage(img);
        Log.e("ann", "start");
        String resultText = tessApi.getUTF8Text();
        Log.e("ann", "end");
        return resultText;
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick Download or Cancel. Download first
     * requests storage-write permission through TedPermission and starts a LanguageDownloadTask
     * for the language name only if permission is granted; a denial does nothing more here.
     */
    private void showDownloadDialog(Context context, String language) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("   " + context.getResources().getString(R.string.app_name));
        builder.setMessage("" + context.getResources().getString(R.string.you_need_download_language) + " " + language + " "
                + context.getResources().getString(R.string.in_the_source_language));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        LanguageDownloadTask languageDownloadTask = new LanguageDownloadTask(context, language);
                        languageDownloadTask.execute();
                    }

                    @Override
                    public void onPermissionDenied(List<String> list) {

                    }
                };

                TedPermission.with(context).setPermissionListener(permissionlistener)
                        .setDeniedMessage(context.getResources().getString(R.string.warning_permisstion))
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        });
        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
