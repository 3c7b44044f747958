package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * Stand-in for what an adapter tells MAX of its interstitial ad; extras may name the ad's
 * creative ("creative_id").
 */
public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded(Bundle extras);

    void onInterstitialAdLoadFailed(MaxAdapterError error);

    void onInterstitialAdDisplayed(Bundle extras);

    void onInterstitialAdDisplayFailed(MaxAdapterError error);

    void onInterstitialAdClicked(Bundle extras);

    void onInterstitialAdHidden(Bundle extras);
}
