package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.internal.CoroutineContextsImpl;

/**
 * What the support page needs: the logger, scope and dispatchers.
 */
public interface SupportDependencies {
    LoggerProvider getLogger();

    CoroutineScope getScope();

    CoroutineContextsImpl getCoroutineContexts();
}
