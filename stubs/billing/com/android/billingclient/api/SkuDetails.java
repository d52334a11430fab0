// Stand-in for Google Play Billing (not served on Maven Central; billing is a service): see README.
package com.android.billingclient.api;

public class SkuDetails {
    private final long priceAmountMicros;
    private final String description;

    SkuDetails(long priceAmountMicros, String description) {
        this.priceAmountMicros = priceAmountMicros;
        this.description = description;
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
