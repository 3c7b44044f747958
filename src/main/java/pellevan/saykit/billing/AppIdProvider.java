/*
 * Reads the app ID once, at construction, from the component's lazy SDK info, which forces that
 * lazy value to be created.
 */
package pellevan.saykit.billing;

public final class AppIdProvider implements Provider {
    public final String appId;

    public AppIdProvider(ActivityComponent appComponent) {
        this.appId = ((SdkHolder) appComponent.sdkInfoLazy.getValue()).appId;
    }

}
