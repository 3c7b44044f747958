package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class BannerStateCollectorLambda(private val controller: AdControllerBase) {

    /**
     * Each invocation resets the controller and emits nothing to the collector.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        controller.onReset()
    }
}
