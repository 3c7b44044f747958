/*
 * Factory that ignores the requested string and builds a new AdInstanceImpl over the activity
 * component on each call.
 */
package pellevan.saykit.billing;

public final class ProviderFactory implements AdFactory {
    public final AdDependencies service;

    public ProviderFactory(ActivityComponent activityComponent) {
        this.service = activityComponent;
    }

    @Override
    public final AdInstance createAd(String str) {
        return new AdInstanceImpl(this.service);
    }
}
