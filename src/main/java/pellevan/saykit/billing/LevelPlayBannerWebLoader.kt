/*
 * Loads a LevelPlay banner view, sized as a leaderboard on tablets and as a banner otherwise, with
 * an optional bid floor. A BannerAdViewListener feeds a private event flow. The load starts once
 * that flow has a subscriber, and the first load result picks the outcome. On success, the view
 * and the flow's later event streams go to a LevelPlayBannerLoader. On failure or cancellation,
 * the listener is detached and the view destroyed.
 */
package pellevan.saykit.billing

import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription
import pellevan.shared.util.isTablet

internal class LevelPlayBannerWebLoader(
    override val adUnitId: String,
    private val bannerType: AdType,
    @JvmField val delegate: BannerServices,
) : BannerLoader, BannerServices by delegate {

    override suspend fun load(
        floor: Float?,
        amazonPrice: AmazonBid?,
        placement: String?,
    ): BannerLoadOutcome {
        logger.debug("[LevelPlayBannerWebLoader][load] type=$bannerType, floor=$floor")

        val config = LevelPlayBannerAdView.Config.Builder().apply {
            // A null floor leaves the config's bid floor unset.
            floor?.let { setBidFloor(it) }

            val adSize = if (context.isTablet()) LevelPlayAdSize.LEADERBOARD else LevelPlayAdSize.BANNER
            setAdSize(adSize)
        }.build()

        // No replay, so events emitted before collection are lost. Eight buffered slots with
        // DROP_OLDEST mean a slow collector drops the oldest events rather than blocking the
        // listener.
        val events = MutableSharedFlow<Any>(
            replay = 0,
            extraBufferCapacity = 8,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

        val adView = LevelPlayBannerAdView(
            context,
            adUnitId,
            config,
        )

        // The listener is attached before loadAd runs in onSubscription, so the first callback
        // already reaches the flow.
        adView.setBannerListener(BannerAdViewListener(events, this@LevelPlayBannerWebLoader))

        // Waits for the first load outcome, skipping any other events. A cancelled wait destroys
        // the view.
        val firstEvent = try {
            events
                .onSubscription { adView.loadAd() }
                .filterIsInstance<BannerLoadResult>()
                .first()
        } catch (e: CancellationException) {
            // Detaching the listener before destroy stops further callbacks from reaching the
            // flow. Rethrowing lets the cancellation carry on to the caller.
            adView.setBannerListener(null)
            adView.destroy()
            throw e
        }

        return when (firstEvent) {
            is LoadedEvent2 -> {
                (trackingStore as AdBannerNoFillTracker).webLoaded()
                // Each later load of the view is an impression of a new ad in it; its clicks and
                // its display failures (their errors) follow.
                BannerLoadOutcome.Loaded(
                    loader = LevelPlayBannerLoader(
                        firstEvent.ad,
                        events.filterIsInstance<LoadedEvent2>().map { },
                        events.filterIsInstance<ClickEvent>().map { },
                        events.filterIsInstance<DisplayFailedEvent>().map { it.error },
                        bannerType,
                        adView,
                        this@LevelPlayBannerWebLoader,
                    )
                )
            }
            is BannerLoadFailedEvent -> {
                (trackingStore as AdBannerNoFillTracker).webError()
                // Same teardown as the cancellation path, but the failure is returned instead of
                // thrown.
                adView.setBannerListener(null)
                adView.destroy()
                BannerLoadOutcome.LoadFailed(firstEvent.error)
            }
        }
    }

    /**
     * Nothing to set up here; it only logs.
     */
    override suspend fun initIfNeeded() {
        logger.debug("[LevelPlayBannerWebLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")
    }
}
