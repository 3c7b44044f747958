package com.applovin.mediation;

/**
 * Stand-in for MAX's listener of a banner (MaxAdView).
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
