package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's PendingPurchasesParams (see BillingClient).
 */
public final class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * This stub records nothing, unlike Play Billing, which keeps this setting.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
