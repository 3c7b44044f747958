/*
 * Adapts a collector of Ad so it can receive ClickEvent2 values, passing only each event's ad
 * downstream.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class ItemFlowCollector(
    val collector: FlowCollector<Ad>
) : FlowCollector<ClickEvent2> {
    override suspend fun emit(value: ClickEvent2) {
        collector.emit(value.ad)
    }
}
