// Stand-in for Google Play Billing (not served on Maven Central; billing is a service): see README.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String description;

    SkuDetails(String sku, long priceAmountMicros, String description) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPrice() {
        return String.format(java.util.Locale.US, "$%.2f", priceAmountMicros / 1e6);
    }

    public String getDescription() {
        return description;
    }
}
