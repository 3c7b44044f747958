package pellevan.saykit.billing;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdShowCallback;
import pellevan.saypromo.SayPromoAdShowError;

/**
 * Forwards SayPromo show callbacks to an AppLovin MAX rewarded adapter listener: an ad that was
 * shown and closed earns its reward, one that failed is MAX's display failure.
 */
public final class RewardedListenerBridge implements SayPromoAdShowCallback {
    public final MaxRewardedAdapterListener listener;

    public RewardedListenerBridge(MaxRewardedAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(String creativeId) {
        listener.onRewardedAdClicked(SayGamesMediationAdapter.extras(creativeId));
    }

    @Override
    public void onDisplayed(String creativeId) {
        listener.onRewardedAdDisplayed(SayGamesMediationAdapter.extras(creativeId));
    }

    @Override
    public void onError(SayPromoAdShowError error, String creativeId) {
        listener.onRewardedAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED.getCode(), error.getMessage()));
    }

    @Override
    public void onHidden(String creativeId) {
        listener.onUserRewarded(new MaxReward());
        listener.onRewardedAdHidden(SayGamesMediationAdapter.extras(creativeId));
    }
}
