/*
 * Shows a full-screen dialog offering four in-app products and reports a tapped row through
 * PurchaseCallback with a code from 1 to 4 and the matching SkuDetails. The SKUs
 * screen_translate300, screen_translate500, screen_translate1000 and screen_translate_remove_ads
 * map to rows 1 to 4. A SKU missing from the list leaves its price blank, and tapping its row
 * passes null. Only the cancel text dismisses the dialog.
 */
package com.prilanor.translate.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.translate.onscreen.transphotos.R;

import java.util.List;
import java.util.Objects;

public class RemoveAdsDialog {
    private Context context;
    private List<SkuDetails> purchases;
    private PurchaseCallback callback;

    public RemoveAdsDialog(Context context, List<SkuDetails> purchases, PurchaseCallback callback) {
        this.context = context;
        this.purchases = purchases;
        this.callback = callback;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remove_ads);
        LinearLayout ll300 = dialog.findViewById(R.id.ll_300);
        LinearLayout ll500 = dialog.findViewById(R.id.ll_500);
        LinearLayout ll1000 = dialog.findViewById(R.id.ll_1000);
        LinearLayout lRemoveAds = dialog.findViewById(R.id.ll_remove_ads);
        TextView tv300 = dialog.findViewById(R.id.tv_300);
        TextView tv500 = dialog.findViewById(R.id.tv_500);
        TextView tv1000 = dialog.findViewById(R.id.tv_1000);
        TextView tvRemoveAds = dialog.findViewById(R.id.tv_remove_ads);
        TextView tvCancel = dialog.findViewById(R.id.tv_close_dialog_remove_ads);
        String price300 = "", price500 = "", price1000 = "", priceRemoveAds = "";
        SkuDetails jp300 = null;
        SkuDetails jp500 = null;
        SkuDetails jp1000 = null;
        SkuDetails jRemoveAds = null;

        // A repeated SKU replaces the earlier entry, and unknown SKU ids are skipped.
        for (SkuDetails purchase : purchases) {
            String idApp = purchase.getSku();

            String price = purchase.getPrice();
            if ("screen_translate300".equals(idApp)) {
                jp300 = purchase;
                price300 = price;
            } else if ("screen_translate500".equals(idApp)) {
                jp500 = purchase;
                price500 = price;
            } else if ("screen_translate1000".equals(idApp)) {
                jp1000 = purchase;
                price1000 = price;
            } else if ("screen_translate_remove_ads".equals(idApp)) {
                jRemoveAds = purchase;
                priceRemoveAds = price;
            }

            // These are rewritten on each pass, so the texts end with the last values found; an
            // empty list leaves the layout's own text.
            tv300.setText(price300);
            tv500.setText(price500);
            tv1000.setText(price1000);
            tvRemoveAds.setText(priceRemoveAds);
        }
        // The lambdas need effectively final values, so the loop's results are copied here.
        final SkuDetails jp300Click = jp300;
        final SkuDetails jp500Click = jp500;
        final SkuDetails jp1000Click = jp1000;
        final SkuDetails jRemoveAdsClick = jRemoveAds;
        // Codes 1 to 4 do not overlap the 5 to 9 used by PurchaseUseDialog, so one handler can
        // tell the two dialogs apart.
        ll300.setOnClickListener(view -> {
            if (callback != null) callback.onSelect(1, jp300Click);
        });
        ll500.setOnClickListener(view -> {
            if (callback != null) callback.onSelect(2, jp500Click);
        });
        ll1000.setOnClickListener(view -> {
            if (callback != null) callback.onSelect(3, jp1000Click);
        });
        lRemoveAds.setOnClickListener(view -> {
            if (callback != null) callback.onSelect(4, jRemoveAdsClick);
        });

        tvCancel.setOnClickListener(view -> dialog.dismiss());
        // The background and full-screen size are set after show; any exception from these steps,
        // including a null window caught by requireNonNull, is logged to Crashlytics instead of
        // being thrown.
        try {
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            Log.e("errror", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * purchase is null for a row whose SKU was not in the list given to the constructor.
     */
    public interface PurchaseCallback {
        void onSelect(int idLayout, SkuDetails purchase);
    }
}
