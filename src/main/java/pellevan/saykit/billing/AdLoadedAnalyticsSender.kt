/*
 * Sends a "debug_8" analytics event when an ad loads, but only while the owner is enabled. The
 * event carries the result buffered for that ad unit, base64-encoded, with the load latency and
 * the size parameters.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.sync.withLock

internal class AdLoadedAnalyticsSender(
    private val owner: RewardedCoordinator,
    private val info: AdType,
    private val request: AdInfo2,
    private val width: Int,
    private val height: Int,
) {
    suspend fun send() {
        val loggerTag = "Debug8"
        val event = "onAdLoaded"
        if (!owner.isEnabled) return

        BillingLogger.log(
            owner.dependencies.logger, loggerTag, event,
            "${info.key} ${request.ad.adUnitId}"
        )
        // Removes the entry under the owner's mutex, so each buffered result is sent at most once.
        // With no entry or no buffer, nothing is sent.
        val buffer = owner.mutex.withLock { owner.pendingResults.remove(request.ad.adUnitId) }?.buffer ?: return
        BillingLogger.log(
            owner.dependencies.logger, loggerTag, event,
            "result: ${buffer.size}b ${info.key} ${request.ad.adUnitId}"
        )

        val eventFactory = owner.dependencies.analyticsEventFactory
        // For example, a start at 3s and an end at 10.5s give 7. With no start time the latency is
        // 0.
        val latency = request.loadStartTime?.let { (request.loadEndTime - it).inWholeSeconds }
            ?: 0L
        val params = RetryUtils.buildParams(request, width = width, height = height)
        val eventData = owner.dependencies.base64Manager
            .encode(buffer)
            .let { eventFactory.create("debug_8", latency, 0L, 0L, params, it, null, null, null, null, true) }

        owner.dependencies.analyticsBatchBuilder.build(eventData)?.let { owner.dependencies.analyticsBatchSender.send(it) }
    }
}
