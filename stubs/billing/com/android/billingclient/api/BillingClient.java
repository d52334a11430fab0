// Stand-in for Google Play Billing (not served on Maven Central; billing is a service): see README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects at once and lists the products of its own table, but takes no payment: a purchase
 * flow ends cancelled and no purchase exists unless a test adds one with {@link #addTestPurchase}.
 * Consuming a purchase removes it.
 */
public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // Product id: price in micros and description.
    private static final Map<String, Object[]> PRODUCTS = new LinkedHashMap<>();
    private static final List<Purchase> PURCHASES = new ArrayList<>();

    static {
        Object[][] table = {
                {"likes_100", 990_000L}, {"likes_250", 1_990_000L}, {"likes_500", 3_490_000L},
                {"likes_1000", 5_990_000L}, {"likes_2500", 11_990_000L}, {"likes_5000", 19_990_000L},
                {"followers_50", 1_490_000L}, {"followers_100", 2_490_000L}, {"followers_250", 4_990_000L},
                {"followers_500", 8_990_000L}, {"followers_1000", 14_990_000L}, {"followers_2500", 29_990_000L},
        };
        for (Object[] row : table) {
            String[] parts = ((String) row[0]).split("_");
            PRODUCTS.put((String) row[0], new Object[]{row[1], parts[1] + " " + parts[0]});
        }
    }

    /** Only a test's own call makes a purchase exist. */
    public static synchronized void addTestPurchase(String sku, String purchaseToken) {
        PURCHASES.add(new Purchase(sku, purchaseToken));
    }

    public static synchronized List<Purchase> getTestPurchases() {
        return new ArrayList<>(PURCHASES);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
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

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            Object[] product = PRODUCTS.get(sku);
            if (product != null) details.add(new SkuDetails((Long) product[0], (String) product[1]));
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(getTestPurchases());
    }

    /** No payment is taken: the flow ends as if the user cancelled it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = PURCHASES.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        consumeListener.onConsumeResponse(removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
