/*
 * Forwards only AdEvent values to the wrapped collector and drops every other value, including
 * null.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlowCollector(
    private val collector: FlowCollector<AdEvent>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AdEvent) {
            collector.emit(value)
        }
    }
}
