package pellevan.saykit.feature.notification.receiver

import android.content.Context
import android.content.Intent
import pellevan.saykit.billing.BaseNotificationReceiver
import pellevan.saykit.billing.BillingLogger
import pellevan.saykit.billing.ServiceLocator3

class NotificationSystemChangesReceiver : BaseNotificationReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val logger = ServiceLocator3.loggerLazy.value
    // The action may be null. The template then logs the literal text "null".
    BillingLogger.log(logger, "NotificationSystemChangesReceiver", "onReceive", "action=${intent.action}")
    super.onReceive(context, intent)
  }
}
