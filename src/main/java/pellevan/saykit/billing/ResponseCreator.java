package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

public final class ResponseCreator implements ResponseFactoryApi {

    public final AdLoaderHost services;

    public ResponseCreator(ActivityComponent component) {
        this.services = component;
    }

    @Override
    public final AdLoader2 create(AdType adType, String str) {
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
