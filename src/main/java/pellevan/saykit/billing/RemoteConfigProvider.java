package pellevan.saykit.billing;

import androidx.annotation.NonNull;

/**
 * Provider for remote configuration components.
 */
public interface RemoteConfigProvider {
    /**
     * Must return a non-null Provider; this provider has no optional variant.
     */
    @NonNull Provider getRemoteConfig();
}
