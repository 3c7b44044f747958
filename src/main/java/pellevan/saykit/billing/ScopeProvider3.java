package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

/**
 * Accessors for scope, dispatchers, network state and the request queue.
 */
public interface ScopeProvider3 {
    LoggerProvider getLogger();

    CoroutineScope getScope();

    EnvironmentInfo getEnvironment();

    AdStateSource getNetwork();

    CoroutineContexts2 getCoroutineContexts();

    RequestQueue getRequestQueue();
}
