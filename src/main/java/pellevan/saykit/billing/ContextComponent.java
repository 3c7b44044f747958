/*
 * Declares what a component supplies: ads, a logger, a coroutine scope, remote ad state and
 * coroutine contexts.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

public interface ContextComponent {
    AdsManager getAds();

    LoggerProvider getLogger();

    CoroutineScope getScope();

    AdStateSource getRemoteConfig();

    CoroutineContexts2 getCoroutineContexts();
}
