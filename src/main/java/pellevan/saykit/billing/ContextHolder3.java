package pellevan.saykit.billing;

import android.content.Context;

/**
 * Declares accessors for logging, analytics, the platform bridge and the Android Context.
 */
public interface ContextHolder3 {
    LoggerProvider getScope();

    Analytics getClock();

    PlatformBridge getConfig();

    Context getContext();
}
