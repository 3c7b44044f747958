package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.ads.StandInAds;

/**
 * Stand-in for MAX's mediation of a custom network, whose adapter the app ships: an ad unit whose
 * extra parameters name the adapter's class ("adapter"), the network ("network") and its placement
 * ("placement") is served by that adapter. As MAX does, each ad gets an adapter of its own, created
 * by class name with the SDK, and the first of a class is initialized before it loads; the
 * adapter's calls reach the ad's listener on the main thread. The ad earns its floor and is named
 * by the creative the adapter reports ("creative_id").
 */
final class CustomNetwork implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener, MaxAdapterResponseParameters {
    private static final Set<String> INITIALIZED = new HashSet<>();

    private final FullscreenAd ad;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> parameters;
    private final MaxAdapter adapter;
    private Double floor;
    private MaxAd shown;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    private CustomNetwork(FullscreenAd ad, String adUnitId, MaxAdFormat format, Map<String, String> parameters, String adapterClass) {
        this.ad = ad;
        this.adUnitId = adUnitId;
        this.format = format;
        this.parameters = parameters;
        try {
            adapter = (MaxAdapter) Class.forName(adapterClass).getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.current());
        } catch (ReflectiveOperationException e) {
            // Throws into the app when the adapter class can't be created, where MAX fails only
            // that network's load.
            throw new IllegalStateException("No adapter " + adapterClass, e);
        }
    }

    /** The custom network of the ad unit's next ad, or null when its extra parameters name none. */
    static CustomNetwork of(FullscreenAd ad, String adUnitId, MaxAdFormat format, Map<String, String> parameters) {
        String adapterClass = parameters.get("adapter");
        return adapterClass == null ? null : new CustomNetwork(ad, adUnitId, format, parameters, adapterClass);
    }

    void load(Double floor) {
        this.floor = floor;
        boolean first;
        synchronized (INITIALIZED) {
            first = INITIALIZED.add(adapter.getClass().getName());
        }
        if (!first) {
            requestAd();
            return;
        }
        adapter.initialize(this, null, (status, message) -> {
            if (status == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) requestAd();
            else onLoadFailed(new MaxAdapterError(MaxAdapterError.UNSPECIFIED.getCode(), message));
        });
    }

    private void requestAd() {
        if (format == MaxAdFormat.REWARDED) ((MaxRewardedAdapter) adapter).loadRewardedAd(this, null, this);
        else ((MaxInterstitialAdapter) adapter).loadInterstitialAd(this, null, this);
    }

    void show(Activity activity, MaxAd ad, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        this.shown = ad;
        this.listener = listener;
        this.revenueListener = revenueListener;
        if (format == MaxAdFormat.REWARDED) ((MaxRewardedAdapter) adapter).showRewardedAd(this, activity, this);
        else ((MaxInterstitialAdapter) adapter).showInterstitialAd(this, activity, this);
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        return parameters.get("placement");
    }

    @Override
    public String getBidResponse() {
        return null;
    }

    private void onLoaded(Bundle extras) {
        String creativeId = extras != null ? extras.getString("creative_id") : null;
        MaxAd loaded = new MaxAd(adUnitId, format, StandInAds.revenue(floor), parameters.get("network"), creativeId);
        StandInAds.later(0, () -> ad.onNetworkLoaded(loaded));
    }

    private void onLoadFailed(MaxAdapterError error) {
        adapter.onDestroy();
        StandInAds.later(0, () -> ad.onNetworkLoadFailed(error));
    }

    private void onDisplayed() {
        StandInAds.later(0, () -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        });
    }

    private void onDisplayFailed(MaxAdapterError error) {
        adapter.onDestroy();
        StandInAds.later(0, () -> listener.onAdDisplayFailed(shown, error));
    }

    private void onHidden() {
        adapter.onDestroy();
        StandInAds.later(0, () -> listener.onAdHidden(shown));
    }

    @Override
    public void onInterstitialAdLoaded(Bundle extras) {
        onLoaded(extras);
    }

    @Override
    public void onInterstitialAdLoadFailed(MaxAdapterError error) {
        onLoadFailed(error);
    }

    @Override
    public void onInterstitialAdDisplayed(Bundle extras) {
        onDisplayed();
    }

    @Override
    public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
        onDisplayFailed(error);
    }

    @Override
    public void onInterstitialAdClicked(Bundle extras) {
        StandInAds.later(0, () -> listener.onAdClicked(shown));
    }

    @Override
    public void onInterstitialAdHidden(Bundle extras) {
        onHidden();
    }

    @Override
    public void onRewardedAdLoaded(Bundle extras) {
        onLoaded(extras);
    }

    @Override
    public void onRewardedAdLoadFailed(MaxAdapterError error) {
        onLoadFailed(error);
    }

    @Override
    public void onRewardedAdDisplayed(Bundle extras) {
        onDisplayed();
    }

    @Override
    public void onRewardedAdDisplayFailed(MaxAdapterError error) {
        onDisplayFailed(error);
    }

    @Override
    public void onRewardedAdClicked(Bundle extras) {
        StandInAds.later(0, () -> listener.onAdClicked(shown));
    }

    @Override
    public void onUserRewarded(MaxReward reward) {
        StandInAds.later(0, () -> ((MaxRewardedAdListener) listener).onUserRewarded(shown, reward));
    }

    @Override
    public void onRewardedAdHidden(Bundle extras) {
        onHidden();
    }
}
