// Stand-in for Google Play Billing (not served on Maven Central; billing is a service): see README.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
