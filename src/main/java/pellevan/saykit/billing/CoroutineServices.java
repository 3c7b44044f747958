/*
 * Contract supplying a coroutine scope, logger, ad state source and coroutine contexts.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

public interface CoroutineServices {
    CoroutineScope getScope();

    LoggerProvider getLogger();

    AdStateSource getPrefs();

    CoroutineContexts2 getCoroutineContexts();
}
