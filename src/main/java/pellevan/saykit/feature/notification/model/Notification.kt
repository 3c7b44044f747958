package pellevan.saykit.feature.notification.model

import pellevan.saykit.billing.TriggerType

/**
 * Immutable data class representing a scheduled notification.
 *
 * Uses val-only fields with a companion object factory for copy operations.
 */
data class Notification(
  val id: String,
  val title: String,
  val message: String?,
  val deeplink: String?,
  val icon: String?,
  val isRecurring: Boolean,
  val triggerType: TriggerType,
  val triggerJson: String,
  val addedAt: Long,
  val lastTriggerTime: Long?,
  val nextTriggerTime: Long?,
) {
  companion object {
    /**
     * Creates a copy of the notification with a new nextTriggerTime value.
     */
    fun withNextTriggerTime(notification: Notification, nextTriggerTime: Long?): Notification {
      // copy() returns a new instance and leaves the original unchanged. Passing null clears the
      // next trigger time.
      return notification.copy(nextTriggerTime = nextTriggerTime)
    }
  }
}
