package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's ProductDetails (see BillingClient): one product of the store's
 * catalogue, its price formatted from the amount and currency.
 */
public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /**
     * Gives the title here. Play Billing's getName reads a separate name field.
     */
    public String getName() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails(json) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Always gives one offer with one pricing phase, built from the product's own fields. Play
        // Billing can list several of each.
        return BillingClient.ProductType.SUBS.equals(getProductType()) ? Collections.singletonList(new SubscriptionOfferDetails(json)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    /** A price of the catalogue entry. */
    abstract static class Price {
        final JSONObject json;

        Price(JSONObject json) {
            this.json = json;
        }

        /**
         * Formatted in US style from the amount and currency, for example 1990000 micros in EUR
         * give €1.99. Play Billing returns the store's own formatted string.
         */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
            return format.format(getPriceAmountMicros() / 1_000_000.0);
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("currency");
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) {
            super(json);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        /** The store's token for the product's base plan. */
        public String getOfferToken() {
            return "offer-" + json.optString("productId");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(Collections.singletonList(new PricingPhase(json)));
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) {
            super(json);
        }

        public String getBillingPeriod() {
            return json.optString("billing_period");
        }
    }
}
