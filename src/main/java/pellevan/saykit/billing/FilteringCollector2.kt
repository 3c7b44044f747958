/*
 * Passes only AcceleratorLoadEvent values on to the downstream collector and silently drops every
 * other value.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class FilteringCollector2(
    private val downstream: FlowCollector<AcceleratorLoadEvent<AcceleratedAds>>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is AcceleratorLoadEvent<*>) {
            // Only the event class is checked at runtime, not its type argument.
            @Suppress("UNCHECKED_CAST")
            downstream.emit(value as AcceleratorLoadEvent<AcceleratedAds>)
        }
    }
}
