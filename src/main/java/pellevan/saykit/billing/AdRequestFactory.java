/*
 * Creates banner loaders for an id and ad type, choosing PrimaryBannerLoader for normal requests
 * and FallbackBannerLoader for fallback requests, with both sharing the same activity component
 * services.
 */
package pellevan.saykit.billing;

public final class AdRequestFactory implements LoaderFactory {
    public final ModuleServices store;

    public AdRequestFactory(ActivityComponent activityComponent) {
        this.store = activityComponent;
    }

    @Override
    public final BannerLoader2 createRequest(String str, AdType2 adType2) {
        ModuleServices store = this.store;
        return new PrimaryBannerLoader(str, adType2, store);
    }

    @Override
    public final BannerLoader2 createFallbackRequest(String str, AdType2 adType2) {
        ModuleServices store = this.store;
        return new FallbackBannerLoader(str, adType2, store);
    }
}
