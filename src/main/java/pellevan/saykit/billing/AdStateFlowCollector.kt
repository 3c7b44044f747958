package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class AdStateFlowCollector(
    private val owner: AdFullscreenLoadController
) : FlowCollector<RewardedEvent> {

    override suspend fun emit(value: RewardedEvent) {
        // Reloads only on a load failure when nothing is loading or loaded. The previous job is
        // cancelled first, so at most one runs.
        if (value is RewardedLoadFailedEvent && !owner.loadInProgress && owner._allLoadedAds.isEmpty()) {
            // Restart loading after a failure when nothing is loaded or being loaded
            owner.bidJob?.cancel()
            owner.bidJob = owner.host.scope.launch {
                reloadAfterFailure(owner)
            }
        }
    }
}
