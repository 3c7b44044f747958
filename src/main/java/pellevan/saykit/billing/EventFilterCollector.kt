/*
 * A flow collector that passes only loaded and load-failed ad events downstream and drops every
 * other event.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

public class EventFilterCollector<A>(private val downstream: FlowCollector<A>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val event = value as AdEvent2
        if (event is LoadedEvent || event is LoadFailedEvent) {
            downstream.emit(value as A)
        }
    }
}
