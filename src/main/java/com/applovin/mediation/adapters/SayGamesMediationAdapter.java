/*
 * Connects SayPromo to AppLovin MAX as a custom network for interstitial and rewarded ads. Each
 * load builds a fresh SayPromo ad from MAX's response parameters, keeps it in a per-format field
 * and hands SayPromo a load callback that reports to MAX's listener. A show then uses that stored
 * ad, so a format's load must come before its show. Load errors are turned into MAX error codes, a
 * creative id can be passed on as extras, and onDestroy destroys whichever ads were created.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import pellevan.saykit.billing.InterstitialListenerBridge;
import pellevan.saykit.billing.PromoAdHolder;
import pellevan.saykit.billing.RewardedListenerBridge;
import pellevan.saykit.billing.SayPromoInterstitialLoadCallback;
import pellevan.saykit.billing.SayPromoRewardedLoadCallback;
import pellevan.saypromo.SayPromo;
import pellevan.saypromo.SayPromoAd;
import pellevan.saypromo.SayPromoAdLoadError;
import pellevan.saypromo.SayPromoAdShowResult;
import pellevan.saypromo.SayPromoKt;

/**
 * The MAX custom network adapter of SayPromo, which MAX creates by this class name for an ad unit
 * that lists the network: it loads SayPromo's ad of the unit's placement (or of the bid that won)
 * and shows it, and tells MAX what happens to it.
 */
public class SayGamesMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter {
    /**
     * The most recent ad of each format; null until its format's first load, and each new load
     * replaces it.
     */
    private PromoAdHolder interstitialAd;
    private PromoAdHolder rewardedAd;

    public SayGamesMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * MAX's error of a load that failed: a no fill is MAX's no fill.
     */
    public static MaxAdapterError a(SayGamesMediationAdapter adapter, SayPromoAdLoadError error) {
        // Each SayPromo error kind maps to one MAX code, with both Server and IoServer giving
        // SERVER_ERROR; any kind not listed falls to UNSPECIFIED.
        MaxAdapterError kind;
        if (error instanceof SayPromoAdLoadError.NoFill) kind = MaxAdapterError.NO_FILL;
        else if (error instanceof SayPromoAdLoadError.Timeout) kind = MaxAdapterError.TIMEOUT;
        else if (error instanceof SayPromoAdLoadError.NoInternet) kind = MaxAdapterError.NO_CONNECTION;
        else if (error instanceof SayPromoAdLoadError.Server || error instanceof SayPromoAdLoadError.IoServer) kind = MaxAdapterError.SERVER_ERROR;
        else kind = MaxAdapterError.UNSPECIFIED;
        // The code comes from MAX's constant, while the message stays SayPromo's own.
        return new MaxAdapterError(kind.getCode(), error.getMessage());
    }

    /**
     * Extras that name the ad's creative, or null without one.
     */
    public static Bundle extras(String creativeId) {
        // With no creative id there are no extras at all, rather than an empty bundle.
        if (creativeId == null) return null;
        Bundle bundle = new Bundle(1);
        bundle.putString("creative_id", creativeId);
        return bundle;
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        // Success is reported right after the SayPromo call returns, without waiting on any
        // callback.
        SayPromoKt.SayPromo(getApplicationContext());
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    private PromoAdHolder createAd(MaxAdapterResponseParameters parameters) {
        SayPromo sayPromo = SayPromoKt.SayPromo(getApplicationContext());
        String placeId = parameters.getThirdPartyAdPlacementId();
        String bidResponse = parameters.getBidResponse();
        // A null or empty bid response, as in a non-bidding waterfall, loads by placement alone;
        // any other value loads the bid that won for that placement.
        SayPromoAd ad = bidResponse == null || bidResponse.isEmpty() ? sayPromo.createAd(placeId) : sayPromo.createAd(placeId, bidResponse);
        return new PromoAdHolder(ad);
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        interstitialAd = createAd(parameters);
        interstitialAd.ad.load(new SayPromoInterstitialLoadCallback(listener, this));
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        SayPromoAdShowResult result = interstitialAd.ad.show(activity, new InterstitialListenerBridge(this, listener));
        // Only a show result other than Ok is reported here; what happens after a successful show
        // reaches MAX through the listener bridge.
        if (!(result instanceof SayPromoAdShowResult.Ok)) listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        rewardedAd = createAd(parameters);
        rewardedAd.ad.load(new SayPromoRewardedLoadCallback(listener, this));
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        SayPromoAdShowResult result = rewardedAd.ad.show(activity, new RewardedListenerBridge(listener));
        // The rewarded bridge gets only the listener, while the interstitial bridge also gets this
        // adapter.
        if (!(result instanceof SayPromoAdShowResult.Ok)) listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
    }

    @Override
    public void onDestroy() {
        // The null checks cover a format that was never loaded.
        if (interstitialAd != null) interstitialAd.ad.destroy();
        if (rewardedAd != null) rewardedAd.ad.destroy();
    }
}
