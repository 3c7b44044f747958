/*
 * Presents an activity component as an ExtendedAdEnvironment by forwarding every getter to it.
 * Nothing is cached or transformed, so each call returns whatever the component returns at that
 * moment. The wrapper holds no state of its own besides that reference.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.DateTimeFormatter;

public final class DelegatingAppContext implements ExtendedAdEnvironment, AdEnvironment {
    /**
     * Typed as AdEnvironment, which is all that the forwarding needs; since the constructor
     * accepts an ActivityComponent, that type must be an AdEnvironment.
     */
    public final AdEnvironment delegate;

    /**
     * The component is stored as given with no null check, so a null argument only shows up later,
     * as a NullPointerException on the first getter call.
     */
    public DelegatingAppContext(ActivityComponent delegate) {
        this.delegate = delegate;
    }

    @Override
    public final UserTracker getUserTracker() {
        return delegate.getUserTracker();
    }

    @Override
    public final RemoteSettings getRemoteSettings() {
        return delegate.getRemoteSettings();
    }

    @Override
    public final ConfigProvider2 getDispatchers() {
        return delegate.getDispatchers();
    }

    @Override
    public final SettingsStore getSettingsStore() {
        return delegate.getSettingsStore();
    }

    @Override
    public final AppInfo getAppInfo() {
        return delegate.getAppInfo();
    }

    @Override
    public final CountryCode getCountryCode() {
        return delegate.getCountryCode();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return delegate.getCurrentDateTime();
    }

    @Override
    public final DateTimeFormatter getDateTimeFormatter() {
        return delegate.getDateTimeFormatter();
    }

    @Override
    public final EventStore getEventStore() {
        return delegate.getEventStore();
    }

    @Override
    public final ConsentState getConsentState() {
        return delegate.getConsentState();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return delegate.getDeviceInfo();
    }

    @Override
    public final UserProfile getUserProfile() {
        return delegate.getUserProfile();
    }

    @Override
    public final AnalyticsContext getAnalyticsContext() {
        return delegate.getAnalyticsContext();
    }

    @Override
    public final EventUploader getEventUploader() {
        return delegate.getEventUploader();
    }

    @Override
    public final AppStateStore getAppStateStore() {
        return delegate.getAppStateStore();
    }
}
