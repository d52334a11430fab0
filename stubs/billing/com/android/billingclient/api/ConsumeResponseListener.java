// Stand-in for Google Play Billing (not served on Maven Central; billing is a service): see README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
