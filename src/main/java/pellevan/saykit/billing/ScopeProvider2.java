package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

/**
 * Provider for core scope and analytics components.
 */
public interface ScopeProvider2 {
    @NonNull Listener2 getAnalyticsSink();

    @NonNull AdsLoader getAdsLoader();

    /**
     * All three getters are NonNull, so implementations must never return null.
     */
    @NonNull CoroutineScope getScope();
}
