/*
 * Supplies an Android Context along with storage, tracker and scope objects.
 */
package pellevan.saykit.billing;

import android.content.Context;

public interface ContextProvider5 {
    Context getContext();
    LoggerProvider getStorage();
    Analytics getTracker();
    PlatformBridge getScope();
}
