package com.applovin.mediation;

/**
 * Stand-in for MAX's listener of a rewarded ad: the reward comes before the ad is hidden.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
