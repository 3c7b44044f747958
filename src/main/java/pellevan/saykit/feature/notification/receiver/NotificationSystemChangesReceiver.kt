/*
 * Logs each system-change broadcast with its intent action, then defers handling to the shared
 * base receiver.
 */
package pellevan.saykit.feature.notification.receiver

import android.content.Context
import android.content.Intent
import pellevan.saykit.billing.BaseNotificationReceiver
import pellevan.saykit.internal.AppServices

class NotificationSystemChangesReceiver : BaseNotificationReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // A null action is logged as action=null.
    AppServices.logger.log("NotificationSystemChangesReceiver", "onReceive", "action=${intent.action}")
    super.onReceive(context, intent)
  }
}
