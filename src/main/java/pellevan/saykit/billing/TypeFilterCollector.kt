/*
 * A flow collector that forwards only FlowItem values downstream and silently drops everything
 * else.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class TypeFilterCollector<A>(
    private val downstream: FlowCollector<A>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is FlowItem) {
            downstream.emit(value as A)
        }
    }
}
