/*
 * Wraps one MaxRewardedAd for the loader base. initAdUnit must run first: every other call works
 * on rewardedAd and does nothing while it is null. The ad's own events come back to this class as
 * its listener. Revenue and expiration callbacks go to the base's listeners through
 * MaxInterstitialLoader's static helpers.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Rewarded loader backed by one MaxRewardedAd, in the form of MaxInterstitialLoader; the base
 * turns the reward the SDK grants into a RewardedReceivedEvent.
 */
public final class MaxRewardedLoader extends AdLoaderBase implements MaxRewardedAdListener {
    public MaxRewardedAd rewardedAd;
    public boolean adCreated;
    public final String name;

    public MaxRewardedLoader(String networkAdUnitId, AdLoaderHost adLoaderHost) {
        super(networkAdUnitId, adLoaderHost);
        this.name = "MaxRewardedLoader";
    }

    @Override
    public final void showAd(Activity activity, String placement) {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            // The null argument is MAX's custom data. The ad is shown over the given activity
            // under the placement name.
            maxRewardedAd.showAd(placement, null, activity);
        }
    }

    @Override
    public final void initAdUnit(String networkAdUnitId) {
        // A second call keeps the first unit, even when networkAdUnitId differs.
        if (this.adCreated) {
            return;
        }
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(networkAdUnitId);
        // The listener is set before the ad is stored, so this loader hears every load started
        // afterwards.
        maxRewardedAd.setListener(this);
        this.rewardedAd = maxRewardedAd;
        this.adCreated = true;
    }

    @Override
    public final boolean isInitialized() {
        return this.adCreated;
    }

    @Override
    public final boolean isAdReady() {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        // False before initAdUnit. After that, it reports MAX's own readiness.
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    @Override
    public final void setExtraParameter(String key, String value) {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            maxRewardedAd.setExtraParameter(key, value);
        }
    }

    /**
     * Call this after initAdUnit. Before that the listener is dropped, not kept for later.
     */
    @Override
    public final void setRevenueListener(Function1 listener) {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            maxRewardedAd.setRevenueListener(maxAd -> MaxInterstitialLoader.notifyRevenue(listener, maxAd));
        }
    }

    /**
     * Same order rule as setRevenueListener. MAX's expiration callback passes the expired ad and
     * its replacement.
     */
    @Override
    public final void setReloadListener(Function2 listener) {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            maxRewardedAd.setExpirationListener(
                    (maxAd, maxAd2) -> MaxInterstitialLoader.notifyExpiration(listener, maxAd, maxAd2));
        }
    }

    @Override
    public final void applyLocalParameter(String key, Object value) {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            // Unlike setExtraParameter, this takes any object value, passed as a local extra.
            maxRewardedAd.setLocalExtraParameter(key, value);
        }
    }

    @Override
    public final String getLoaderName() {
        return this.name;
    }

    @Override
    public final void requestAd() {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            // Before initAdUnit, no load starts and no callback follows.
            maxRewardedAd.loadAd();
        }
    }
}
