/*
 * Deletes one stored notification by id and returns true if the DAO reports at least one deleted
 * row.
 */
package pellevan.saykit.billing

internal suspend fun NotificationStorage.remove(
    notificationId: String
): Boolean {
    dependencies.logger().log("NotificationStorage", "remove", "notificationId = $notificationId")
    return dependencies.notificationDao().delete(
        notificationId
    ) > 0
}
