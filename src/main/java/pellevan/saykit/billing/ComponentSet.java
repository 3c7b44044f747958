/*
 * Dependency interface that hands a component its stores, logging, analytics, configuration and
 * the coroutine scope its work runs in.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

public interface ComponentSet {

    PremiumManager getWalletStore();

    SessionStore getSessionStore();

    LoggerProvider getLogger();

    Analytics getAnalytics();

    ConfigProvider2 getClock();

    CoroutineScope getScope();

    AdConfigSource getConfig();
}
