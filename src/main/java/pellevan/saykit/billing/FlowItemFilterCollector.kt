/*
 * Forwards only FlowItem values downstream and silently skips null or any other type.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class FlowItemFilterCollector(
    private val downstream: FlowCollector<FlowItem>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is FlowItem) {
            downstream.emit(value)
        }
    }
}
