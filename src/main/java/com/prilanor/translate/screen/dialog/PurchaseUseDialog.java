/*
 * Shows a full-screen dialog offering five in-app products, filling each row's price from the
 * SkuDetails list and reporting a tapped row through PurchaseCallback. Products are matched by SKU
 * id: use_250, use_500, use_1000, use_3000 and use_unlimited map to rows with codes 5 to 9. A row
 * whose SKU is absent from the list shows an empty price and passes a null SkuDetails when tapped.
 * Choosing a row does not close the dialog; only the cancel text does.
 */
package com.prilanor.translate.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.translate.onscreen.transphotos.R;

import java.util.List;
import java.util.Objects;

public class PurchaseUseDialog {

    private Context context;
    /**
     * Read once in show, and entries with any other SKU id are ignored.
     */
    private List<SkuDetails> purchases;
    private PurchaseCallback callback;

    public PurchaseUseDialog(Context context, List<SkuDetails> purchases, PurchaseCallback callback) {
        this.context = context;
        this.purchases = purchases;
        this.callback = callback;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_purchase_use);
        LinearLayout ll250 = dialog.findViewById(R.id.ll_250);
        LinearLayout ll500 = dialog.findViewById(R.id.ll_500);
        LinearLayout ll1000 = dialog.findViewById(R.id.ll_1000);
        LinearLayout ll3000 = dialog.findViewById(R.id.ll_3000);
        LinearLayout lUnlimited = dialog.findViewById(R.id.ll_unlimited);
        TextView tv250 = dialog.findViewById(R.id.tv_250);
        TextView tv500 = dialog.findViewById(R.id.tv_500);
        TextView tv1000 = dialog.findViewById(R.id.tv_1000);
        TextView tv3000 = dialog.findViewById(R.id.tv_3000);
        TextView tvUnlimited = dialog.findViewById(R.id.tv_unlimited);
        TextView tvCancel = dialog.findViewById(R.id.tv_close_dialog_purchase_use);
        String price250 = "", price500 = "", price1000 = "", price3000 = "", priceUnlimited = "";
        SkuDetails jp250 = null;
        SkuDetails jp500 = null;
        SkuDetails jp1000 = null;
        SkuDetails jp3000 = null;
        SkuDetails jp_unlimited = null;

        // If the list holds two entries with the same SKU, the later one supplies both the price
        // and the object passed on tap.
        for (SkuDetails purchase : purchases) {
            String idApp = purchase.getSku();

            String price = purchase.getPrice();
            if ("use_250".equals(idApp)) {
                jp250 = purchase;
                price250 = price;
            } else if ("use_500".equals(idApp)) {
                jp500 = purchase;
                price500 = price;
            } else if ("use_1000".equals(idApp)) {
                jp1000 = purchase;
                price1000 = price;
            } else if ("use_3000".equals(idApp)) {
                jp3000 = purchase;
                price3000 = price;
            } else if ("use_unlimited".equals(idApp)) {
                jp_unlimited = purchase;
                priceUnlimited = price;
            }

            // All five texts are rewritten on every pass, so after the loop they hold the final
            // values; an empty list never reaches here and leaves the layout's own text.
            tv250.setText(price250);
            tv500.setText(price500);
            tv1000.setText(price1000);
            tv3000.setText(price3000);
            tvUnlimited.setText(priceUnlimited);
        }
        // Final copies let the click listeners capture the values the loop settled on.
        final SkuDetails jp250Click = jp250;
        final SkuDetails jp500Click = jp500;
        final SkuDetails jp1000Click = jp1000;
        final SkuDetails jp3000Click = jp3000;
        final SkuDetails jp_unlimitedClick = jp_unlimited;
        ll250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 5 marks the 250 row; the codes 5 to 9 here do not overlap the 1 to 4 used
                // by RemoveAdsDialog.
                if (callback != null) callback.onSelect(5, jp250Click);
            }
        });
        ll500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onSelect(6, jp500Click);
            }
        });
        ll1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onSelect(7, jp1000Click);
            }
        });
        ll3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onSelect(8, jp3000Click);
            }
        });
        lUnlimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onSelect(9, jp_unlimitedClick);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Any exception from showing or styling the window is logged to Crashlytics instead of
        // being thrown.
        try {
            dialog.show();
            // requireNonNull turns a missing window into an exception, which the catch below logs.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            Log.e("errror", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * idLayout is 5 to 9 in the order 250, 500, 1000, 3000, unlimited, and purchase may be null
     * when that SKU was not in the list.
     */
    public interface PurchaseCallback {
        void onSelect(int idLayout, SkuDetails purchase);
    }
}
