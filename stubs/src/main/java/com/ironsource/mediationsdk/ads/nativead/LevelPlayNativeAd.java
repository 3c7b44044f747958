package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface;

import stubs.ads.StandInAds;

/**
 * Stand-in for LevelPlay's native ad (see StandInAds): a load answers after a short delay with a
 * plain ad (title, body, advertiser, call to action and a solid icon) that earns the default CPM;
 * it names no ad unit, so it always fills.
 */
public final class LevelPlayNativeAd {
    private final LevelPlayNativeAdListener listener;
    private AdInfo loaded;

    private LevelPlayNativeAd(LevelPlayNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (listener == null) return;
            loaded = new AdInfo("StandInNetwork", "native-instance", StandInAds.revenue(null));
            listener.onAdLoaded(this, loaded);
        });
    }

    void click() {
        if (listener != null && loaded != null) listener.onAdClicked(this, loaded);
    }

    public void destroyAd() {
        loaded = null;
    }

    public String getTitle() {
        return loaded == null ? null : "Stand-in native ad";
    }

    public String getBody() {
        return loaded == null ? null : "LevelPlay native banner";
    }

    public String getAdvertiser() {
        return loaded == null ? null : "StandInNetwork";
    }

    public String getCallToAction() {
        return loaded == null ? null : "Open";
    }

    public NativeAdDataInterface.Image getIcon() {
        return loaded == null ? null : new NativeAdDataInterface.Image(new ColorDrawable(Color.rgb(230, 120, 0)));
    }

    public static final class Builder {
        private LevelPlayNativeAdListener listener;

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd(listener);
        }
    }
}
