/*
 * Interface supplying a component with its view config, coroutine scope, Android context, device
 * info and styles.
 */
package pellevan.saykit.billing;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface ComponentServices {
    DeepLinkHandler getViewConfig();

    CoroutineScope getScope();

    Context getContext();

    EventMarker getDeviceInfo();

    Tag3 getStyles();
}
