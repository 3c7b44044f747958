/*
 * Logs each alarm broadcast it receives, then passes the intent to the shared base receiver.
 */
package pellevan.saykit.feature.notification.receiver

import android.content.Context
import android.content.Intent
import pellevan.saykit.billing.BaseNotificationReceiver
import pellevan.saykit.internal.AppServices

class NotificationAlarmReceiver : BaseNotificationReceiver() {
  companion object {
    const val DEFAULT_REQUEST_CODE: Int = 0
  }

  override fun onReceive(context: Context, intent: Intent) {
    AppServices.logger.log("[NotificationAlarmReceiver][onReceive]")
    // All handling stays in BaseNotificationReceiver; this override only adds logging first.
    super.onReceive(context, intent)
  }
}
