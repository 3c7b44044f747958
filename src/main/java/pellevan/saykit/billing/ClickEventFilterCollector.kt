/*
 * Forwards only ClickEventItem values to the downstream collector and silently drops null or any
 * other value.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class ClickEventFilterCollector(
    private val downstream: FlowCollector<ClickEventItem>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ClickEventItem) {
            downstream.emit(value)
        }
    }
}
