/*
 * Holds one loaded MAX native ad as a PendingItem, together with its view, callback and loader.
 * The same ad object is stored in both ad and nativeAd.
 */
package pellevan.saykit.billing;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public final class MaxInPlayAd implements PendingItem {
    public final MaxLoadedAd ad;
    public final AdCallback adCallback;
    public final MaxNativeAdLoader nativeAdLoader;
    public final MaxLoadedAd nativeAd;
    public final MaxNativeAdView adView;

    public MaxInPlayAd(MaxLoadedAd maxAd, MaxNativeAdView maxNativeAdView, AdCallback adCallback, MaxNativeAdLoader maxNativeAdLoader) {
        this.ad = maxAd;
        this.adCallback = adCallback;
        this.nativeAdLoader = maxNativeAdLoader;
        this.nativeAd = maxAd;
        this.adView = maxNativeAdView;
    }

    @Override
    public final String toString() {
        // Describes only the ad, so the view, callback and loader never appear in the string.
        return "MaxInPlay(ad=" + Ad.describe(this.ad) + ")";
    }
}
