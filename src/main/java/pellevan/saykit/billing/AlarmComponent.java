/*
 * Lists the services one component obtains: alarm scheduling, logging, analytics, notifications,
 * an Android Context and coroutine contexts.
 */
package pellevan.saykit.billing;

import android.app.AlarmManager;
import android.content.Context;

public interface AlarmComponent {
   AlarmManager getAlarmManager();

   LoggerProvider getLogger();

   Analytics getAnalytics();

   PlatformBridge getNotifications();

   Context getContext();

   CoroutineContexts2 getCoroutineContexts();
}
