/*
 * Drives one AppLovin MAX interstitial ad for the AdLoaderBase contract. initAdUnit creates the
 * SDK ad once and registers this loader as its listener. Loading, showing, readiness, parameters
 * and listeners then act on that ad. Before initAdUnit runs, each of these calls does nothing and
 * isAdReady returns false.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxInterstitialAd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MaxInterstitialLoader extends AdLoaderBase {
    /**
     * Null until initAdUnit runs; each method reads it into a local before use.
     */
    public MaxInterstitialAd interstitialAd;
    /**
     * Set once the ad is created; later initAdUnit calls then return at once, even with a
     * different ad unit id.
     */
    public boolean adCreated;
    public final String name;

    public MaxInterstitialLoader(
            String networkAdUnitId,
            AdLoaderHost adLoaderHost) {
        super(networkAdUnitId, adLoaderHost);
        this.name = "MaxInterstitialLoader";
    }

    /**
     * Static helpers that the SDK listener lambdas below call, passing the callback arguments
     * straight to the caller's Kotlin functions.
     */
    public static final void notifyRevenue(Function1 listener, MaxAd ad) {
        listener.invoke(ad);
    }

    public static final void notifyExpiration(Function2 listener, MaxAd oldAd, MaxAd newAd) {
        listener.invoke(oldAd, newAd);
    }

    @Override
    public final void showAd(Activity activity, String placement) {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.showAd(placement, null, activity);
        }
    }

    @Override
    public final void initAdUnit(String networkAdUnitId) {
        if (this.adCreated) {
            return;
        }
        MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(networkAdUnitId);
        // The loader itself receives the ad's callbacks, so AdLoaderBase must implement the SDK's
        // ad listener.
        maxInterstitialAd.setListener(this);
        this.interstitialAd = maxInterstitialAd;
        this.adCreated = true;
    }

    @Override
    public final boolean isInitialized() {
        return this.adCreated;
    }

    @Override
    public final boolean isAdReady() {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }

    @Override
    public final void setExtraParameter(String key, String value) {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setExtraParameter(key, value);
        }
    }

    @Override
    public final void setRevenueListener(Function1 listener) {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            // A listener is attached to the current ad only; one set before initAdUnit is dropped,
            // not kept for later.
            maxInterstitialAd.setRevenueListener(maxAd -> MaxInterstitialLoader.notifyRevenue(listener, maxAd));
        }
    }

    @Override
    public final void setReloadListener(Function2 listener) {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            // The reload listener is wired to the SDK's expiration callback and receives the
            // expired ad and the new one.
            maxInterstitialAd.setExpirationListener(
                    (maxAd, maxAd2) -> MaxInterstitialLoader.notifyExpiration(listener, maxAd, maxAd2));
        }
    }

    @Override
    public final void applyLocalParameter(String key, Object value) {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setLocalExtraParameter(key, value);
        }
    }

    @Override
    public final String getLoaderName() {
        return this.name;
    }

    @Override
    public final void requestAd() {
        MaxInterstitialAd maxInterstitialAd = this.interstitialAd;
        if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
        }
    }
}
