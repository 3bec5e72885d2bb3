// Stand-in for Play Billing's SkuDetails: a product id and its price as the store shows it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Takes the id and price directly, while the library builds SkuDetails from a JSON string.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
