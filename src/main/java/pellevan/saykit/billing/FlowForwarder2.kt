/*
 * Collects the loader's eventFlow into the adapter's events collector and suspends until that flow
 * ends.
 */
package pellevan.saykit.billing

internal class FlowForwarder2(
    private val source: AdLoader2,
    private val sink: AdPostBiddingLoaderAdapter,
) {
    suspend fun forward() {
        source.eventFlow.collect(sink.events)
    }
}
