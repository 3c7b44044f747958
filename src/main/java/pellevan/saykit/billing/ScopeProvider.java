package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

/**
 * Supplies an app-wide coroutine scope and a logger.
 */
public interface ScopeProvider {
    CoroutineScope getAppScope();

    LoggerProvider getLogger();
}
