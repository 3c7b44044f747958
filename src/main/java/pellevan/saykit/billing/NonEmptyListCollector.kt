/*
 * A flow collector that forwards each list downstream unless it is empty, silently dropping empty
 * emissions.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyListCollector(private val downstream: FlowCollector<List<*>>) : FlowCollector<List<*>> {

    override suspend fun emit(value: List<*>) {
        if (value.isNotEmpty()) {
            downstream.emit(value)
        }
    }
}
