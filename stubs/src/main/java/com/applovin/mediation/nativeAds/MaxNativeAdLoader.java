package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import stubs.ads.StandInAds;

/**
 * Stand-in for MAX's loader of native ads of one ad unit (see StandInAds): a load fills or fails by
 * the unit id and renders the ad into the given view, where a tap on its call to action is a
 * click.
 */
public final class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (listener == null) return;
            if (!StandInAds.fills(adUnitId, null)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, StandInAds.revenue(null));
            if (view.getTitleTextView() != null) view.getTitleTextView().setText("Stand-in native ad");
            if (view.getBodyTextView() != null) view.getBodyTextView().setText("MAX native " + adUnitId);
            if (view.getCallToActionButton() != null) {
                view.getCallToActionButton().setText("Open");
                view.getCallToActionButton().setOnClickListener(v -> {
                    if (listener != null) listener.onNativeAdClicked(ad);
                });
            }
            listener.onNativeAdLoaded(view, ad);
        });
    }

    /** Releases a shown ad; the stand-in holds nothing for it. */
    public void destroy(MaxAd ad) {
    }
}
