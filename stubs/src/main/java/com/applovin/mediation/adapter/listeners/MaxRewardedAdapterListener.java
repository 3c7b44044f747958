package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * Stand-in for what an adapter tells MAX of its rewarded ad; the reward comes before the ad is
 * hidden.
 */
public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded(Bundle extras);

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed(Bundle extras);

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    void onRewardedAdClicked(Bundle extras);

    void onUserRewarded(MaxReward reward);

    void onRewardedAdHidden(Bundle extras);
}
