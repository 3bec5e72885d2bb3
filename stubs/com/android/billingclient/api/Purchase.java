// Stand-in for Play Billing's Purchase: the token of a completed purchase.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    /**
     * Takes the token itself, while the library builds a Purchase from the purchase JSON and its
     * signature.
     */
    public Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
