/*
 * Loads the next fullscreen ad unit through the controller, first waiting the unit's configured
 * delay when one applies.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.delay
import pellevan.shared.util.checkIsActive

internal class LoadNextFullscreenAd(
    private val request: AdUnitConfig,
    private val controller: AdFullscreenLoadController,
    private val listener: AdLoader2,
    private val bidPrice: Float?
) {
    suspend fun run() {
        val d = request.delay
        // The delay is applied only after the first floor, when the index is above zero.
        // checkIsActive runs after the wait and before the load.
        if (d != null && controller.currentFloorIndex > 0) {
            controller.host.logger.debug("[AdFullscreenLoadController][${controller.adType}][loadNext] Applying delay $d before next load")
            delay(d)
            checkIsActive()
        }
        controller.loadFromLoader(listener, bidPrice, request)
    }
}
