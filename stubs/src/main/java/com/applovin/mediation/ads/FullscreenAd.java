package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StandInAds;

/**
 * What the stand-in MAX interstitial and rewarded ads share (StandInAds): a load fills or fails by
 * the unit id and the floor (extra parameter "jC7Fp"), a show opens the stand-in ad screen; the
 * listener hears of it in MAX's order (displayed, revenue, reward, hidden). A unit whose extra
 * parameters name a custom network's adapter is served by that adapter instead (CustomNetwork).
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private CustomNetwork network;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExpirationListener(MaxAdExpirationListener listener) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        String floorText = extraParameters.get("jC7Fp");
        Double floor = floorText == null ? null : Double.valueOf(floorText);
        network = CustomNetwork.of(this, adUnitId, format, extraParameters);
        if (network != null) {
            network.load(floor);
            return;
        }
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (StandInAds.fills(adUnitId, floor)) {
                loaded = new MaxAd(adUnitId, format, StandInAds.revenue(floor));
                listener.onAdLoaded(loaded);
            } else {
                loaded = null;
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            }
        });
    }

    public void showAd(String placement, String customData, Activity activity) {
        MaxAd ad = loaded;
        if (ad == null) {
            listener.onAdDisplayFailed(new MaxAd(adUnitId, format, 0), new MaxError(-23, "Ad not ready"));
            return;
        }
        loaded = null;
        if (network != null) {
            network.show(activity, ad, listener, revenueListener);
            return;
        }
        StandInAds.show(activity, "MAX " + format.getLabel() + " " + adUnitId, listener instanceof MaxRewardedAdListener, new StandInAds.Show() {
            @Override
            public void onShown() {
                listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }

            @Override
            public void onRewarded() {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }

            @Override
            public void onClosed() {
                listener.onAdHidden(ad);
            }
        });
    }

    /** The custom network's answer to a load: its ad, or the error. */
    void onNetworkLoaded(MaxAd ad) {
        loaded = ad;
        listener.onAdLoaded(ad);
    }

    void onNetworkLoadFailed(MaxError error) {
        loaded = null;
        listener.onAdLoadFailed(adUnitId, error);
    }
}
