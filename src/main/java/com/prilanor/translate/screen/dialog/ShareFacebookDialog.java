/*
 * Asks in a non-cancelable alert whether to share the app's store link on Facebook, and opens the
 * Facebook share dialog on confirmation. A successful share sets the "shared" preference and adds
 * 25 to the "ads" counter, while cancel and error only show a toast. Results reach the callback
 * through the CallbackManager given to the constructor.
 */
package com.prilanor.translate.screen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

public class ShareFacebookDialog {
    private Context context;
    private CallbackManager callbackManager;

    public ShareFacebookDialog(Context context, CallbackManager callbackManager) {
        this.context = context;
        this.callbackManager = callbackManager;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("    " + context.getResources().getString(R.string.share_on_facebook));
        builder.setMessage(context.getResources().getString(R.string.ask_share));
        builder.setIcon(R.mipmap.share);
        builder.setCancelable(false);

        builder.setPositiveButton(context.getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The share dialog opens only after the question is confirmed; the cancel button
                // shares nothing.
                shareLink();
            }
        });

        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void shareLink() {
        // The context must be an Activity, or this cast throws ClassCastException.
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                ScreenUtils.getPreferences(context).putBoolean("shared", true);
                // Reads and rewrites the counter, so 10 becomes 35, and each further successful
                // share adds 25 again.
                int coin = ScreenUtils.getPreferences(context).getInt("ads");
                ScreenUtils.getPreferences(context).putInt("ads", coin + 25);
            }

            @Override
            public void onCancel() {
                // Cancel and error leave both preferences unchanged.
                Toast.makeText(context, "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });

        ShareLinkContent shareContent = null;
        // Content is built only when ShareDialog reports it can show link content; otherwise null
        // is passed to show.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareContent = new ShareLinkContent.Builder()
                    .setQuote("Translate Game, Translate On Other Apps...\nBest App For Translate.")
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.translate.onscreen.transphotos")).build();
        }
        shareDialog.show(shareContent);
    }
}
