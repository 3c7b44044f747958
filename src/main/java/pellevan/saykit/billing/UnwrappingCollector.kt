/*
 * Forwards only the ad carried by each FlowItem to a downstream collector of Ad values.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

class UnwrappingCollector(
    private val collector: FlowCollector<Ad>
) : FlowCollector<FlowItem> {
    override suspend fun emit(value: FlowItem) {
        collector.emit(value.ad)
    }
}
