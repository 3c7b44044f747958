/*
 * Reports a sent event batch as FullEventsBatchSent when the batch was full and as EventsBatchSent
 * otherwise.
 */
package pellevan.saykit.billing

@JvmInline
internal value class EventBatchSender(
    val sender: EventSender
) {
    suspend fun send(isFullBatch: Boolean) {
        val eventType = if (isFullBatch) {
            EventType.FullEventsBatchSent
        } else {
            EventType.EventsBatchSent
        }

        sender.send(type = eventType)
    }
}
