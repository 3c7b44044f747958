/*
 * Turns each banner event into analytics or log calls made through the banner manager. Loaded and
 * click events are tracked, while fetch, error and failed events are logged at Debug level.
 * Revenue and impression data go to the manager's own tracking methods, a flush event emits Unit
 * into bannerFlow, and a shown event only writes a debug line.
 */
package pellevan.saykit.billing

import pellevan.saykit.internal.BannerManagerImpl

internal class BannerCollectorA(
    private val controller: BannerManagerImpl,
) {
    suspend fun collect(event: BannerEvent) {
        when (event) {
            is BannerLoadedEvent -> {
                // The latency is truncated to whole seconds, so a load of 1.9 s is reported as 1.
                controller.deps.analytics.trackEvent(
                    name = "banner_loaded",
                    latency = event.duration.inWholeSeconds,
                    param1 = controller.createAdRequest(event.ad, event.adType, event.cpm, event.index, event.floorCoefficient, event.extraFlag, event.requestId),
                    param2 = event.adType.name,
                )
            }

            is Batch -> {
                // Both lists of doubles are serialized by the manager and sent as the two
                // parameters.
                controller.deps.analytics.trackEvent(
                    name = "banner_compare",
                    latency = event.latency,
                    param1 = controller.serializeListOfDoubles(event.first),
                    param2 = controller.serializeListOfDoubles(event.second),
                )
            }

            is RevenueQueueData -> controller.trackRevenue(event)
            is DisplayedQueueData -> controller.trackImpression(event)

            is BannerClickEvent -> {
                // A click is tracked with the same request data as a load but without a latency.
                controller.deps.analytics.trackEvent(
                    name = "banner_click",
                    param1 = controller.createAdRequest(event.ad, event.adType, event.cpm, event.index, event.floorCoefficient, event.extraFlag, event.requestId),
                    param2 = event.adType.name,
                )
            }

            is FetchEvent -> {
                // adType must be set on a fetch event; a null value throws here.
                controller.deps.analytics.logEvent(
                    name = "banner_fetch",
                    level = LogLevel.Debug,
                    param1 = controller.buildBannerRequestJson(event.adUnitId, event.adType!!, event.floor, event.floorIndex, event.floorCoefficient),
                )
            }

            is LoadErrorEvent -> {
                // Errors that report themselves as silent are dropped, so only the other load
                // errors reach the log.
                if (!event.error.isSilent()) {
                    controller.deps.analytics.logEvent(
                        name = "banner_error",
                        level = LogLevel.Debug,
                        latency = event.duration.inWholeSeconds,
                        param1 = controller.buildBannerRequestJson(event.adUnitId, event.adType!!, event.floor, event.floorIndex, event.floorCoefficient),
                        param2 = event.error.description(),
                    )
                }
            }

            is BannerFailedEvent -> {
                // Here the error description comes first and the request data second, which is the
                // reverse of the loaded and click events.
                controller.deps.analytics.logEvent(
                    name = "banner_failed",
                    level = LogLevel.Debug,
                    param1 = event.error.description(),
                    param2 = controller.createAdRequest(event.ad, event.adType, event.cpm, event.index, event.floorCoefficient, event.extraFlag, event.requestId),
                )
            }

            is BannerFlushEvent -> controller.bannerFlow.emit(Unit)

            is BannerShownEvent -> controller.deps.logger.debug("[AdManagerBanner][shown] ${event.banner}, next in ${event.refreshInterval}")
        }
    }
}
