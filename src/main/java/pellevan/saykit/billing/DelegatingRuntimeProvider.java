/*
 * Forwards getPrivacy and getSettings to the ActivityComponent given at construction. Callers
 * therefore see only the runtime-provider interfaces, not the whole component.
 */
package pellevan.saykit.billing;

public final class DelegatingRuntimeProvider implements RuntimeProviderBase, RuntimeProviderSource {
    public final RuntimeProviderSource delegate;

    public DelegatingRuntimeProvider(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    @Override
    public final PrivacySettings getPrivacy() {
        return this.delegate.getPrivacy();
    }

    @Override
    public final ConfigProvider2 getSettings() {
        return this.delegate.getSettings();
    }
}
