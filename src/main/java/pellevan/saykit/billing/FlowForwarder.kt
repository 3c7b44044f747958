/*
 * Collects the loader's flow into the group's shared flow, suspending until the source flow
 * completes.
 */
package pellevan.saykit.billing

class FlowForwarder(private val loader: AdLoader2, private val group: ExternalLoaderGroup) {
    suspend operator fun invoke() {
        loader.flow.collect(group.sharedFlow)
    }
}
