/*
 * Holds the listener and adapter that one interstitial load reports to. onError hands the listener
 * the result of the adapter's static a, and onSuccess hands it the result of the static extras.
 */
package pellevan.saykit.billing;

import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdLoadCallback;
import pellevan.saypromo.SayPromoAdLoadError;

/**
 * Turns SayPromo load results into calls on the MAX interstitial adapter listener.
 */
public final class SayPromoInterstitialLoadCallback implements SayPromoAdLoadCallback {
    public final MaxInterstitialAdapterListener listener;
    public final SayGamesMediationAdapter adapter;

    public SayPromoInterstitialLoadCallback(MaxInterstitialAdapterListener listener, SayGamesMediationAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onError(SayPromoAdLoadError error) {
        // The adapter instance and the SayPromo error both go to the static a, and its result
        // reaches the failure callback.
        listener.onInterstitialAdLoadFailed(SayGamesMediationAdapter.a(adapter, error));
    }

    @Override
    public void onSuccess(String creativeId) {
        // No adapter is needed here, because the creative id alone goes through the static extras.
        listener.onInterstitialAdLoaded(SayGamesMediationAdapter.extras(creativeId));
    }
}
