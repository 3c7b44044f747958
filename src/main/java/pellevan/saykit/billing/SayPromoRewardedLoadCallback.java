/*
 * Bridges SayPromo rewarded-ad load results to a MAX rewarded adapter listener. Failures become
 * load-failed events and successes become loaded events.
 */
package pellevan.saykit.billing;

import android.os.Bundle;

import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdLoadCallback;
import pellevan.saypromo.SayPromoAdLoadError;

public final class SayPromoRewardedLoadCallback implements SayPromoAdLoadCallback {
    public final MaxRewardedAdapterListener listener;
    public final SayGamesMediationAdapter adapter;

    public SayPromoRewardedLoadCallback(MaxRewardedAdapterListener maxRewardedAdapterListener, SayGamesMediationAdapter pelleVanMediationAdapter) {
        this.listener = maxRewardedAdapterListener;
        this.adapter = pelleVanMediationAdapter;
    }

    @Override
    public final void onError(SayPromoAdLoadError sayPromoAdLoadError) {
        this.listener.onRewardedAdLoadFailed(SayGamesMediationAdapter.a(this.adapter, sayPromoAdLoadError));
    }

    @Override
    public final void onSuccess(String str) {
        Bundle bundle;
        // A null creative id reports the load with no extras. Otherwise a Bundle sized for one
        // entry carries the id under the key creative_id.
        if (str == null) {
            bundle = null;
        } else {
            bundle = new Bundle(1);
            bundle.putString("creative_id", str);
        }
        this.listener.onRewardedAdLoaded(bundle);
    }
}
