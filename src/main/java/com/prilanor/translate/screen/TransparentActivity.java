/*
 * A transparent activity that shows one language dialog chosen by an int extra. A value of 0, or
 * no extra, opens the source-language dialog; 1 opens the target-language dialog; any other value
 * opens the download prompt for the selected source language. While it is alive, it stays
 * registered on the EventBus. A StringHolder event builds a new shared TextRecognizer for the
 * selected source language and then closes the activity.
 */
package com.prilanor.translate.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.dialog.LanguageDownloadTask;
import com.prilanor.translate.screen.dialog.language.LanguageDialog;
import com.prilanor.translate.screen.dialog.language.TargetLanguageDialog;
import com.prilanor.translate.screen.model.StringHolder;
import com.translate.onscreen.transphotos.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransparentActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        EventBus.getDefault().register(this);

        int which= getIntent().getIntExtra("intVariableName",0);
        if(which==0){
            LanguageDialog languageDialog = new LanguageDialog(this,true);
            languageDialog.show();
        }else if(which==1){
            TargetLanguageDialog targetLanguageDialog = new TargetLanguageDialog(this,true);
            targetLanguageDialog.show();
        }else {
            // The name shown comes from the static ScreenUtils.selectedSourceLanguage, not from
            // the intent, so that field must already hold a language here.
            showDownloadDialog(this,ScreenUtils.selectedSourceLanguage.getName());
        }

    }

    private void showDownloadDialog(Context context, final String language){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("    "+getResources().getString(R.string.app_name));
        builder.setMessage(""+getResources().getString(R.string.you_need_download_language)+" "+language+" "
                +getResources().getString(R.string.in_the_source_language));
        builder.setCancelable(false);
        // The buttons are the reverse of TextRecognizer's dialog: positive is Cancel and neutral
        // is Download. Cancel closes the activity. Download leaves it open, so it is still
        // registered when the StringHolder event arrives.
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();

            }
        });
        builder.setNeutralButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        LanguageDownloadTask languageDownloadTask = new LanguageDownloadTask(context,language);
                        languageDownloadTask.execute();
                    }

                    @Override
                    public void onPermissionDenied(List<String> list) {

                    }
                };

                TedPermission.with(context).setPermissionListener(permissionlistener)
                        .setDeniedMessage(getResources().getString(R.string.warning_permisstion))
                        .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();

            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate; without it, EventBus would keep a reference
        // to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, and the event's contents are not read. Passing true means a
     * repeated failure shows the download dialog in this activity's context instead of launching
     * the activity again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(StringHolder messageEvent) {

        ScreenUtils.textRecognizer = new TextRecognizer();
        ScreenUtils.textRecognizer.initWithLanguage(this,ScreenUtils.selectedSourceLanguage.getName(),true);
        finish();
    }

}
