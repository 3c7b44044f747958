/*
 * Provides billing code with its BillingConfig, a logger, the Analytics object, a coroutine scope
 * and the ConfigProvider2 instance, all non-null.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

/**
 * Provider for billing components.
 */
public interface BillingProvider {
    @NonNull BillingConfig getBillingConfig();

    @NonNull LoggerProvider getLogger();

    @NonNull Analytics getCoroutineScope();

    @NonNull CoroutineScope getScope();

    @NonNull ConfigProvider2 getClock();
}
