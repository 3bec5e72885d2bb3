/*
 * Asks the user to rate the app in a non-cancelable alert. The rate button records "rated" in
 * preferences and opens the app's store page; the cancel button only closes the alert.
 */
package com.prilanor.translate.screen.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

public class RateAppDialog {
    private Context context;

    public RateAppDialog(Context context) {
        this.context = context;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("    " + context.getResources().getString(R.string.rate_app));
        builder.setMessage(context.getResources().getString(R.string.ask_rating));
        builder.setIcon(R.mipmap.ratinga);
        builder.setCancelable(false);

        builder.setPositiveButton(context.getResources().getString(R.string.rating), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is saved before the store is opened, so it stays set even if neither
                // store link can be launched.
                ScreenUtils.getPreferences(context).putBoolean("rated", true);
                // The market: scheme needs the store app; when no activity handles it, the catch
                // retries with the web URL for a browser.
                Uri uri = Uri.parse("market://details?id=com.translate.onscreen.transphotos");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it,
                // and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.translate.onscreen.transphotos")));
                }
            }
        });

        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
