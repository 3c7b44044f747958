package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchasesParams (see BillingClient).
 */
public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Unlike Play Billing, build() accepts an unset product type.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
