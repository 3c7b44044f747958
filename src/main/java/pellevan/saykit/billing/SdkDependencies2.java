/*
 * Contract supplying analytics, a PlatformBridge clock and an Android Context.
 */
package pellevan.saykit.billing;

import android.content.Context;

public interface SdkDependencies2 {
    Analytics getAnalytics();

    PlatformBridge getClock();

    Context getContext();
}
