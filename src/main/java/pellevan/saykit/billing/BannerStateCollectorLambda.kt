package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

internal class BannerStateCollectorLambda(private val controller: AdControllerBase) {

    /**
     * Each invocation starts the controller's load and emits nothing to the collector.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        controller.startLoad()
    }
}
