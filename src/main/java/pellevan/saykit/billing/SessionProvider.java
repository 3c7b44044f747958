/*
 * Gives access to the session store and a logger, both non-null.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

public interface SessionProvider {
    @NonNull
    SettingsProvider2 getSessionStore();

    @NonNull
    LoggerProvider getLogger();
}
