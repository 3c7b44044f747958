/*
 * Adapts an Ad collector to take FlowItem values, forwarding each item's ad unchanged.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

class MappingFlowCollector(
    private val downstream: FlowCollector<Ad>
): FlowCollector<FlowItem> {
    override suspend fun emit(value: FlowItem) {
        downstream.emit(value.ad)
    }
}
