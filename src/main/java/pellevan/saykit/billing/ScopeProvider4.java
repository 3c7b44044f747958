package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

/**
 * Declares accessors for a service coroutine scope, logging and ad state.
 */
public interface ScopeProvider4 {
    CoroutineScope getServiceScope();

    LoggerProvider getScope();

    AdStateSource getAdState();
}
