/*
 * Interface supplying a module with purchase and tracking stores, logger, storage, platform info,
 * scope, context and coroutine contexts.
 */
package pellevan.saykit.billing;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface ModuleServices {
    Marker22 getPurchaseStore();

    TrackingStore getTrackingStore();

    LoggerProvider getLogger();

    Analytics getStorage();

    PlatformInfo getPlatformInfo();

    CoroutineScope getScope();

    Context getContext();

    CoroutineContexts2 getCoroutineContexts();
}
