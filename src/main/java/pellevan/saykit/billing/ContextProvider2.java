/*
 * Exposes an AdStateSource through getNetworkConfig, together with the coroutine contexts, both
 * non-null.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

/**
 * Provider for context-related components.
 */
public interface ContextProvider2 {
    @NonNull AdStateSource getNetworkConfig();

    @NonNull CoroutineContexts2 getCoroutineContexts();
}
