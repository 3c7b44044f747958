package pellevan.saykit.feature.notification.receiver

import android.content.Context
import android.content.Intent
import pellevan.saykit.billing.BaseNotificationReceiver
import pellevan.saykit.billing.BillingLogger
import pellevan.saykit.billing.ServiceLocator3

class NotificationAlarmReceiver : BaseNotificationReceiver() {
  companion object {
    const val DEFAULT_REQUEST_CODE: Int = 0
  }

  override fun onReceive(context: Context, intent: Intent) {
    val logger = ServiceLocator3.loggerLazy.value
    // The call is logged before delegating, so it is recorded even if the base handling fails.
    BillingLogger.log(logger, "NotificationAlarmReceiver", "onReceive", null)
    // The base receiver does all the actual handling.
    super.onReceive(context, intent)
  }
}
