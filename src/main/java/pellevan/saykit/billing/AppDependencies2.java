/*
 * Bundles twelve app-wide dependencies behind non-null getters, among them the request factory,
 * app info, coroutine contexts, logger, storage, analytics event sink, app coroutine scope,
 * purchase config and user session.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.AppInfo;

public interface AppDependencies2 {
    @NonNull DurationProvider getNetworkState();

    @NonNull RequestFactory getRequestFactory();

    @NonNull AppInfo getAppInfo();

    @NonNull CoroutineContexts2 getCoroutineContexts();

    @NonNull LoggerProvider getLogger();

    @NonNull ConfigProvider2 getClock();

    @NonNull TrackingMarker getStorage();

    @NonNull Analytics getCoroutineScope();

    @NonNull AnalyticsSink getEventSink();

    @NonNull CoroutineScope getAppScope();

    @NonNull ConfigMarker getPurchaseConfig();

    @NonNull UserSession getUserSession();
}
