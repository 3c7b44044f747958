/*
 * Puts the notification DAO behind storage calls: save, update, read all, clear all and check for
 * any row. Only save and removeAll log. The logger and DAO are fetched from dependencies on each
 * call, not held.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.coroutineScope
import pellevan.saykit.feature.notification.db.NotificationDao
import pellevan.saykit.feature.notification.model.Notification

/**
 * The scheduled notifications, kept in the notifications table. remove(id) is in
 * RemoveNotification.kt.
 */
class NotificationStorage(val dependencies: Dependencies) {
    interface Dependencies {
        fun logger(): Logger
        fun notificationDao(): NotificationDao
    }

    suspend fun save(notification: Notification) {
        dependencies.logger().log("NotificationStorage", "save", "id = ${notification.id}, next = ${notification.nextTriggerTime}")
        dependencies.notificationDao().insert(notification)
    }

    /**
     * Unlike save, update writes no log line.
     */
    suspend fun update(notification: Notification) = dependencies.notificationDao().update(notification)

    suspend fun getAll(): List<Notification> = dependencies.notificationDao().getAll()

    suspend fun removeAll() {
        dependencies.logger().log("[NotificationStorage][removeAll]")
        dependencies.notificationDao().deleteAll()
    }

    /**
     * Runs NotificationHasAnyLambda, given this storage, inside a fresh coroutineScope.
     */
    suspend fun hasAny(): Boolean = coroutineScope(NotificationHasAnyLambda(this))
}
