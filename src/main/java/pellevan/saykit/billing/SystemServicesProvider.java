/*
 * Contract supplying a permission manager, logger, analytics, Android context, coroutine contexts
 * and the notification manager.
 */
package pellevan.saykit.billing;

import android.app.NotificationManager;
import android.content.Context;

import pellevan.shared.manager.PermissionManager;

public interface SystemServicesProvider {
    PermissionManager getPermissionManager();

    LoggerProvider getLogger();

    Analytics getAnalytics();

    Context getContext();

    CoroutineContexts2 getCoroutineContexts();

    NotificationManager getNotificationManager();
}
