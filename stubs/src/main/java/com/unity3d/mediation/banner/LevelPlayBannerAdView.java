package com.unity3d.mediation.banner;

import android.content.Context;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

import stubs.ads.StandInAds;
import stubs.ads.StandInBannerView;

/**
 * Stand-in for LevelPlay's banner view of one ad unit (see StandInAds): a load fills or fails by the
 * unit id and the bid floor; once on the screen, the ad is displayed.
 */
public final class LevelPlayBannerAdView extends StandInBannerView {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (listener == null) return;
            // Fill is decided locally by StandInAds from unit id and floor, not by an auction.
            if (!StandInAds.fills(adUnitId, config.bidFloor)) {
                listener.onAdLoadFailed(new LevelPlayAdError(LevelPlayAdError.NO_FILL, "No fill"));
                return;
            }
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, "banner", StandInAds.revenue(config.bidFloor));
            showAd("LevelPlay banner " + adUnitId + " " + config.adSize.getWidth() + "x" + config.adSize.getHeight(), () -> {
                if (listener != null) listener.onAdDisplayed(info);
            });
            listener.onAdLoaded(info);
        });
    }

    public void destroy() {
        // Only drops the listener, so a pending load reports nothing.
        listener = null;
    }

    public static final class Config {
        final Double bidFloor;
        final LevelPlayAdSize adSize;

        private Config(Builder builder) {
            bidFloor = builder.bidFloor;
            adSize = builder.adSize;
        }

        public static final class Builder {
            private Double bidFloor;
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setBidFloor(float bidFloor) {
                this.bidFloor = (double) bidFloor;
                return this;
            }

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
