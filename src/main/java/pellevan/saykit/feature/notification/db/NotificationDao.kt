package pellevan.saykit.feature.notification.db

import pellevan.saykit.feature.notification.model.Notification

/**
 * The notifications table; a notification is addressed by its id.
 */
interface NotificationDao {
    /**
     * Stores the notification, replacing one of the same id.
     */
    suspend fun insert(notification: Notification)

    suspend fun update(notification: Notification)

    suspend fun getAll(): List<Notification>

    /**
     * The id of one stored notification, or an empty string when none is stored.
     */
    suspend fun getFirstId(): String

    /**
     * The number of rows deleted: 0 for an unknown id.
     */
    suspend fun delete(id: String): Int

    suspend fun deleteAll()
}
