/*
 * Forwards load, display, reward and close events to the listener, if one is set; unlike
 * LevelPlay, clicks go unreported and the reward carries no name or amount.
 */
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import stubs.ads.StandInLevelPlayAd;

/**
 * Stand-in for LevelPlay's rewarded ad of one ad unit (see StandInLevelPlayAd).
 */
public final class LevelPlayRewardedAd extends StandInLevelPlayAd {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "rewarded", config.bidFloor);
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error) {
        if (listener != null) listener.onAdLoadFailed(error);
    }

    @Override
    protected void onDisplayed(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdDisplayed(info);
    }

    @Override
    protected void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info) {
        if (listener != null) listener.onAdDisplayFailed(error, info);
    }

    @Override
    protected void onClosed(LevelPlayAdInfo info) {
        if (listener != null) listener.onAdClosed(info);
    }

    @Override
    protected Runnable reward(LevelPlayAdInfo info) {
        return () -> {
            if (listener != null) listener.onAdRewarded(new LevelPlayReward(), info);
        };
    }

    public static final class Config {
        final Double bidFloor;

        Config(Double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private Double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
