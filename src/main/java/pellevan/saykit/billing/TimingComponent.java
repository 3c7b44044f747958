/*
 * Declares the services a component supplies: storage, logging, analytics, dispatchers, a
 * coroutine scope, duration and time-difference clocks, a network client and an event bus.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface TimingComponent {
    Analytics2 getStorage();

    LoggerProvider getLogger();

    Analytics getAnalytics();

    ConfigProvider2 getDispatchers();

    CoroutineScope getScope();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    AdNetwork2 getNetworkClient();

    Observer2 getEventBus();
}
