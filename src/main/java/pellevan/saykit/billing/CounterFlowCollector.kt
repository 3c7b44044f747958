/*
 * Collects the host's visibility state flow, handing each value to a VisibilityCollector for the
 * owner.
 */
package pellevan.saykit.billing

internal class CounterFlowCollector(private val owner: EventSender) {
    suspend operator fun invoke() {
        owner.host.visibilityTracker().visibleState.collect(VisibilityCollector(owner))
    }
}
