package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

/**
 * Stand-in for MAX's interstitial ad of one ad unit (see FullscreenAd).
 */
public final class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
