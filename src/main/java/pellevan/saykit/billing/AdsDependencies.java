/*
 * Groups the Settings, LoggerProvider and Analytics instances that ad code needs, each one
 * non-null.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

public interface AdsDependencies {
    @NonNull Settings getNetworkClient();

    @NonNull LoggerProvider getLogger();

    @NonNull Analytics getCoroutineScope();
}
