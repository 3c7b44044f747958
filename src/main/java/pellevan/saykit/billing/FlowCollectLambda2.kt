/*
 * Forwards each value observed from parent.source into parent.mutableFlow until the flow
 * completes.
 */
package pellevan.saykit.billing

internal suspend fun collectFlow(parent: FlowMapper) {
    val flow = parent.source.observe()
    flow.collect(parent.mutableFlow)
}
