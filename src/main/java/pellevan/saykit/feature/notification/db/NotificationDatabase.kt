package pellevan.saykit.feature.notification.db

import androidx.room.RoomDatabase

/**
 * The scheduled local notifications, kept across restarts so that they can be rescheduled.
 */
abstract class NotificationDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao

    companion object {
        const val NAME = "saykit_notifications.db"
        const val TABLE_NOTIFICATIONS = "notifications"
    }
}
