/*
 * Shows a dialog that promotes one other app described by an AppInfo: its name, detail text and
 * icon loaded from a URL, with a close button and an install button. Install opens the app's store
 * page through a market: link, falls back to the web store page when no activity can handle that
 * link, and then dismisses the dialog. Each call to show builds a new Dialog, so the same instance
 * can be shown again.
 */
package com.prilanor.translate.screen.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.remote.AppInfo;
import com.translate.onscreen.transphotos.R;

import java.util.Objects;

public class SuggestAppDialog {

    private Context context;

    private AppInfo app;

    public SuggestAppDialog(Context context, AppInfo app) {
        this.context = context;
        this.app = app;
    }

    public void show() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_suggest_app);

        TextView close = (TextView) dialog.findViewById(R.id.dialog_suggest_app_tv_close);
        TextView install = (TextView) dialog.findViewById(R.id.dialog_suggest_app_tv_install);
        TextView detail = (TextView) dialog.findViewById(R.id.dialog_suggest_app_tv_detail);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_suggest_app_tv_app_name);
        ImageView appIcon = (ImageView) dialog.findViewById(R.id.dialog_suggest_app_iv_app_icon);

        // Both buttons get the shared scale touch effect with a factor of 0.6.
        ScreenUtils.attachScaleTouchListener(close, 0.6f);
        ScreenUtils.attachScaleTouchListener(install, 0.6f);

        title.setText(app.getAppName());
        detail.setText(app.getDetail());
        // If starting the image load throws, the dialog still opens, with the icon left as the
        // layout defines it.
        try {
            Glide.with(context).load(app.getImageURL()).into(appIcon);
        } catch (Exception ex) {

        }

        close.setOnClickListener((View view) -> dialog.dismiss());

        install.setOnClickListener((View view) -> {
            Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_DOCUMENT together with MULTIPLE_TASK opens the store in a separate task on every
            // tap. NO_HISTORY keeps that activity off the history stack once the user leaves it.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName())));
            }
            dialog.dismiss();
        });
        // Showing the dialog and resizing its window can throw; requireNonNull throws if there is
        // no window. Any such exception is logged and sent to Crashlytics, and the app does not
        // crash.
        try {
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }catch (Exception ex){
            Log.e("errror",ex.getMessage());
            Crashlytics.logException(ex);
        }


    }
}
