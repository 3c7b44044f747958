package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

/**
 * Declares accessors for logging, analytics, a task scheduler, a coroutine scope, the platform
 * bridge and storage.
 */
public interface ServiceScope {
    LoggerProvider getScope();

    Analytics getClock();

    TaskScheduler getTasks();

    CoroutineScope getCoroutineScope();

    PlatformBridge getConfig();

    Settings getStorage();
}
