/*
 * Forwards every ad event of the source loader into the adapter's events collector.
 */
package pellevan.saykit.billing

class CollectFlowLambda(
    private val source: AdLoader2,
    private val adapter: PreBidLoaderAdapter,
) {
    suspend fun invoke() = source.adEvents().collect(adapter.events)
}
