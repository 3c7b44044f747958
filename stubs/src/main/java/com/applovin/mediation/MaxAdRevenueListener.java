package com.applovin.mediation;

/**
 * Stand-in for MAX's listener of the revenue an impression paid.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
