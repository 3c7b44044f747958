/*
 * Declares the services a core component supplies, among them analytics, dispatchers, id
 * generation, logging, a coroutine scope, storage, clocks, an event bus, a session source and a
 * network client.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.IdGenerator;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface CoreComponent2 {
    Analytics getAnalytics();

    ConfigProvider2 getDispatchers();

    IdGenerator getIdGenerator();

    LoggerProvider getLogger();

    CoroutineScope getScope();

    Analytics2 getStorage();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    Observer2 getEventBus();

    AdConfigSource getSession();

    AdNetwork2 getNetworkClient();
}
