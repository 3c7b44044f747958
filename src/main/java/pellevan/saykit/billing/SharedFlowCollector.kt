/*
 * Forwards each value of the loader's flow into the controller's errorEvents collector.
 */
package pellevan.saykit.billing

internal class SharedFlowCollector(
    private val left: AdLoader2,
    private val right: AdFullscreenLoadController,
) {
    suspend fun run() = left.flow().collect(right.errorEvents)
}
