/*
 * Loads one LevelPlay native ad into an inflated layout and turns the result into a banner
 * outcome. A NativeAdViewListener feeds a private event flow. The load starts only once that flow
 * has a subscriber, and the first load result decides the outcome. A loaded ad is returned with
 * its layout and a click stream from the same flow. A failed ad is destroyed. Either result is
 * also reported to the no-fill tracker.
 */
package pellevan.saykit.billing

import android.view.LayoutInflater
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.withContext
import pellevan.saykit.R
import pellevan.shared.util.isTablet

internal class LevelPlayBannerNativeLoader(
    override val adUnitId: String,
    val bannerType: AdType,
    @JvmField val delegate: BannerServices,
) : BannerLoader, BannerServices by delegate {

    override suspend fun load(
        floor: Float?,
        amazonPrice: AmazonBid?,
        placement: String?,
    ): BannerLoadOutcome {
        logger.debug("[LevelPlayBannerNativeLoader][load] type=$bannerType, floor=$floor")

        // With no replay, anything emitted before someone collects is lost, which is why loadAd
        // runs in onSubscription. Eight extra slots with DROP_OLDEST mean the listener's emits
        // never suspend; a slow collector loses the oldest events instead.
        val events = MutableSharedFlow<Any>(
            replay = 0,
            extraBufferCapacity = 8,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

        val layoutRes = if (context.isTablet()) R.layout.sk_ad_native_leader_view else R.layout.sk_ad_native_banner_view
        // A null-parent inflate leaves the layout detached for the holder to place. The cast
        // throws if the layout's root is not a NativeAdLayout.
        val nativeLayout = LayoutInflater.from(context).inflate(layoutRes, null, false) as NativeAdLayout
        val listener = NativeAdViewListener(this, nativeLayout, events)
        val nativeAd: LevelPlayNativeAd = LevelPlayNativeAd.Builder()
            .withListener(listener)
            .build()

        // Waits for the first load outcome, skipping any other events.
        val result = events
            .onSubscription { nativeAd.loadAd() }
            .filterIsInstance<BannerLoadResult>()
            .first()

        return when (result) {
            is LoadedEvent2 -> {
                (trackingStore as AdBannerNoFillTracker).nativeLoaded()
                // A native ad reports its clicks; it shows no other ad and has no display errors.
                BannerLoadOutcome.Loaded(
                    loader = NativeAdLoadedHolder(
                        adInfo = result.ad,
                        clicks = events.filterIsInstance<ClickEvent>().map { },
                        impressions = emptyFlow(),
                        errors = emptyFlow(),
                        component = this@LevelPlayBannerNativeLoader,
                        adLayout = nativeLayout,
                        adView = nativeAd,
                    ),
                )
            }
            is BannerLoadFailedEvent -> {
                (trackingStore as AdBannerNoFillTracker).nativeError()
                // The failed ad is destroyed on the main dispatcher before the failure is
                // returned.
                withContext(coroutineContexts.mainDispatcher.value) {
                    nativeAd.destroyAd()
                }
                BannerLoadOutcome.LoadFailed(result.error)
            }
        }
    }

    /**
     * Nothing to set up here; it only logs.
     */
    override suspend fun initIfNeeded() {
        logger.debug("[LevelPlayBannerNativeLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")
    }
}
