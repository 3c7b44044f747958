package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StandInAds;
import stubs.ads.StandInBannerView;

/**
 * Stand-in for MAX's banner view of one ad unit (see StandInAds): a load fills or fails by the unit
 * id and the floor (extra parameter "jC7Fp"); once on the screen, the ad is displayed.
 */
public final class MaxAdView extends StandInBannerView {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * One load gives one ad and nothing loads the next, unlike MAX's banners, which refresh on
     * their own by default.
     */
    public void loadAd() {
        String floorText = extraParameters.get("jC7Fp");
        Double floor = floorText == null ? null : Double.valueOf(floorText);
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (destroyed || listener == null) return;
            if (!StandInAds.fills(adUnitId, floor)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, StandInAds.revenue(floor));
            showAd("MAX banner " + adUnitId, () -> {
                if (listener != null) listener.onAdDisplayed(ad);
            });
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
