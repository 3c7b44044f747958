/*
 * Adapts an Ad collector to FlowItem values, passing only each item's ad downstream.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class PayloadFlowCollector(
    val collector: FlowCollector<Ad>
) : FlowCollector<FlowItem> {
    override suspend fun emit(value: FlowItem) {
        collector.emit(value.ad)
    }
}
