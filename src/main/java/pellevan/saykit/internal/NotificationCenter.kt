package pellevan.saykit.internal

import android.content.Intent

/**
 * Local notifications and the push token.
 */
class NotificationCenter {
    suspend fun requestToken(): Unit = TODO("notifications")

    suspend fun scheduleNotification(requestJson: String?): Unit = TODO("notifications")

    suspend fun removeScheduledNotification(notificationId: String?): Unit = TODO("notifications")

    suspend fun removeAllScheduledNotifications(): Unit = TODO("notifications")

    suspend fun removeDeliveredNotification(notificationId: String?): Unit = TODO("notifications")

    suspend fun removeAllDeliveredNotifications(): Unit = TODO("notifications")

    suspend fun handleActivityIntent(isActivityStarting: Boolean, intent: Intent, isPending: Boolean): Unit = TODO("notifications")
}
