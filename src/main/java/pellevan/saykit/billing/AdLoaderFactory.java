/*
 * Creates the ad loader for an ad type. Ordinal 0 gives an AdMob interstitial loader and ordinal 1
 * gives a fallback loader, and both receive the unit id and the shared host dependencies.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

public final class AdLoaderFactory implements LoaderFactory {
    public final AdLoaderHost dependencies;

    public AdLoaderFactory(ActivityComponent dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public AdLoader2 createLoader(AdType adType, String adUnitId) {
        switch (adType.ordinal()) {
            case 0:
                return new AdMobInterstitialLoader(adUnitId, this.dependencies);
            case 1:
                return new FallbackLoader(adUnitId, this.dependencies);
            default:
                // Any other ordinal throws, so each new ad type needs its own case here.
                NoWhenBranchMatchedException noWhenBranchMatchedException = new NoWhenBranchMatchedException();
                throw noWhenBranchMatchedException;
        }
    }
}
