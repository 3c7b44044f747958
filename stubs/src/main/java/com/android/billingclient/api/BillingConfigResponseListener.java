package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingConfigResponseListener (see BillingClient).
 */
public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
