/*
 * Contract exposing a background and a main CoroutineScope, along with coroutine contexts, logger,
 * tracker, storage and scope objects.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

public interface CoroutineProvider {
    CoroutineScope getBackgroundScope();
    CoroutineContexts2 getCoroutineContexts();
    Analytics getTracker();
    PlatformBridge getScope();
    CoroutineScope getMainScope();
    AppLogger getLogger();
    LoggerProvider getStorage();
}
