/*
 * AdMob load callback that stores the loaded rewarded ad on its owner, wires its paid-event and
 * full-screen callbacks, and reports the load result.
 */
package pellevan.saykit.billing;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final RewardedAdHost owner;

    public RewardedLoadCallback(RewardedAdHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // The stored ad is cleared before the owner is told, so the owner never sees a stale ad
        // during onLoadFailed.
        owner.rewardedAd = null;
        owner.onLoadFailed(error);
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {

        // The paid-event listener and full-screen callback are attached before onLoaded, so every
        // event the ad raises after the owner acts on it already reaches the owner.
        owner.rewardedAd = rewardedAd;
        rewardedAd.setOnPaidEventListener((AdValue adValue) -> dispatchPaidEvent(owner, adValue));
        rewardedAd.setFullScreenContentCallback(new FullScreenCallback(owner));
        owner.onLoaded(rewardedAd.getResponseInfo());
    }

    /**
     * Forwards each paid event to the owner unchanged.
     */
    public static final void dispatchPaidEvent(RewardedAdHost owner, AdValue adValue) {
        owner.onPaidEvent(adValue);
    }
}
