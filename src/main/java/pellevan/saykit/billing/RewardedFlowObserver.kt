/*
 * Suspends while collecting the owner registry's error flow. Each emission goes to an
 * ErrorFlowHandler built from the ad candidate, activity provider, placement and failure callback.
 */
package pellevan.saykit.billing

class RewardedFlowObserver(
    private val owner: AdLoadRequest,
    private val adToLoad: AdCandidate,
    private val activityProvider: ActivityProvider2,
    private val placement: String,
    private val failureHandler: (Any?) -> Unit
) {
    suspend fun run() {
        owner.registry.errorFlow.collect(
            ErrorFlowCollector(
                ErrorFlowHandler(
                    adToLoad,
                    owner,
                    activityProvider,
                    placement,
                    failureHandler
                )
            )
        )
    }
}
