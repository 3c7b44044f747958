/*
 * Picks the MAX loader for an ad type by ordinal. Ordinal 0 gives an interstitial loader and 1 a
 * rewarded one, both built with the unit id and the shared host. Any other ordinal throws.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

import pellevan.saykit.internal.AdType;

public final class MaxLoaderFactory implements LoaderFactory {

    public final AdLoaderHost services;

    public MaxLoaderFactory(ActivityComponent component) {
        this.services = component;
    }

    @Override
    public final AdLoader create(AdType adType, String str) {
        int ordinal = adType.ordinal();
        if (ordinal == 0) {
            return new MaxInterstitialLoader(str, this.services);
        }
        if (ordinal == 1) {
            return new MaxRewardedLoader(str, this.services);
        }
        throw new NoWhenBranchMatchedException();
    }

}
