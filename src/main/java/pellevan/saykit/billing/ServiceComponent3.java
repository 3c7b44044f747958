/*
 * Declares the services a component supplies, among them a web client, backoff, logging,
 * analytics, dispatchers, a scope, remote config, clocks, an event bus and persistence.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface ServiceComponent3 {
    Marker getWebClient();

    AdManagerDependencies getBackoff();

    LoggerProvider getLogger();

    Analytics getAnalytics();

    ConfigProvider2 getDispatchers();

    CoroutineScope getScope();

    AdStateSource getRemoteConfig();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    ClockProvider getClock();

    Observer2 getEventBus();

    AppServices2 getPersistence();
}
