/*
 * Tells whether notification storage holds any row: it logs the call, asks the DAO for the first
 * id and answers true when that id is non-empty.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.notification.db.NotificationDao

internal class NotificationHasAnyLambda(private val storage: NotificationStorage) : suspend (CoroutineScope) -> Boolean {

  public override suspend operator fun invoke(scope: CoroutineScope): Boolean {
    storage.dependencies.logger().log("[NotificationStorage][hasAny]")
    val dao: NotificationDao = storage.dependencies.notificationDao()
    val firstId: String = dao.getFirstId()
    return firstId.isNotEmpty()
  }
}
