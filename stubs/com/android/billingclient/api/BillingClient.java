// Stand-in for Play Billing's BillingClient (1.2): a local store that connects, lists the app's
// in-app products with fixed prices, and answers every billing flow "user canceled" with no
// purchases, unless a test's own call to setNextPurchaseResultForTest set the next answer.
// Every answer is posted on the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final String INAPP = "inapp";

    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("screen_translate300", "$0.99");
        PRICES.put("screen_translate500", "$1.49");
        PRICES.put("screen_translate1000", "$2.49");
        PRICES.put("screen_translate_remove_ads", "$2.99");
        PRICES.put("use_250", "$0.99");
        PRICES.put("use_500", "$1.99");
        PRICES.put("use_1000", "$2.99");
        PRICES.put("use_3000", "$6.99");
        PRICES.put("use_unlimited", "$9.99");
    }

    private static Integer nextPurchaseResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next launchBillingFlow answers with this response code; with OK it also
     * hands over one purchase (token "test-purchase-token").
     */
    public static void setNextPurchaseResultForTest(int responseCode) {
        nextPurchaseResult = responseCode;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK at once, unlike the library, which connects to Google Play and
        // can report errors or a disconnect.
        handler.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                if (PRICES.containsKey(sku)) skuDetailsList.add(new SkuDetails(sku, PRICES.get(sku)));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(OK, skuDetailsList));
    }

    /**
     * Opens no purchase screen and ignores activity and params; the answer is the queued test
     * code, else user canceled, and the returned code is always OK.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = nextPurchaseResult != null ? nextPurchaseResult : USER_CANCELED;
        nextPurchaseResult = null;
        List<Purchase> purchases = responseCode == OK
                ? Collections.singletonList(new Purchase("test-purchase-token")) : null;
        handler.post(() -> listener.onPurchasesUpdated(responseCode, purchases));
        return OK;
    }

    /**
     * Consumes nothing: any token is answered OK.
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        handler.post(() -> consumeListener.onConsumeResponse(OK, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
