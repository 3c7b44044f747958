/*
 * Sends an app-exit analytics event built from session data held by the wrapped component, and
 * passes its log service, network info and analytics through unchanged.
 */
package pellevan.saykit.billing;

import pellevan.shared.platform.TimeSnapshot;

public final class AppExitTracker implements AppExitComponent, ProviderComponent {
    public final ProviderComponent component;

    public AppExitTracker(ActivityComponent component) {
        this.component = component;
    }

    @Override
    public final LogService getLogService() {
        return component.getLogService();
    }

    public final void reportAppExit() {
        // The log service is cast to AppState; nothing is sent unless both its session id and its
        // exit time are non-null.
        String sessionId = ((AppState) component.getLogService()).sessionId;
        if (sessionId != null) {
            TimeSnapshot exitTime = ((AppState) component.getLogService()).exitTime;
            if (exitTime != null) {
                // The conversion id comes from the same AppState, and the SDK version comes from
                // the network info, cast to NetworkInfoImpl.
                Analytics.trackEvent(component.getAnalytics(), "sk_app_exit", null, false, sessionId,
                        ((AppState) component.getLogService()).conversionId, exitTime, 0L, 0L, 0L,
                        ((NetworkInfoImpl) component.getNetworkInfo()).getSdkVersion(), null, null, 7622);
                return;
            }
        }
    }

    @Override
    public final NetworkInfo getNetworkInfo() {
        return component.getNetworkInfo();
    }

    @Override
    public final Analytics getAnalytics() {
        return component.getAnalytics();
    }
}
