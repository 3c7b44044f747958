/*
 * Supplies coroutine contexts, tracker, logger, storage, network, scope, cache and session objects
 * through one interface.
 */
package pellevan.saykit.billing;

public interface ServiceLocator4 {
    CoroutineContexts2 getCoroutineContexts();
    Analytics getTracker();
    LoggerProvider getStorage();
    EventMarker getNetwork();
    PlatformBridge getScope();
    AdvertisingId getCache();
    SettingsProvider2 getSession();
    AppLogger getLogger();
}
