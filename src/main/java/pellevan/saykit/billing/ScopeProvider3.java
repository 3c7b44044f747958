package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.internal.CoroutineContextsImpl;

/**
 * Accessors for the logger, scope and dispatchers.
 */
public interface ScopeProvider3 {
    LoggerProvider getLogger();

    CoroutineScope getScope();

    CoroutineContextsImpl getCoroutineContexts();
}
