package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

class QueuedEmitter(
    private val downstream: FlowCollector<PendingItem?>,
    private val queue: FlowMapper,
) : FlowCollector<List<PendingItem>> {
    // Each upstream emission releases the next queued item, or null when the queue is empty.
    override suspend fun emit(value: List<PendingItem>) {
        // The upstream list is ignored; only its arrival releases the next pending item.
        downstream.emit(
            queue.pending.value.firstOrNull()?.also {
                // Removes the released head so the same item is never emitted twice.
                queue.pending.value = queue.pending.value.drop(1)
            }
        )
    }
}
