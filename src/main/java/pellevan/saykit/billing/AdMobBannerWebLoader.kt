/*
 * Loads one AdMob banner per call to loadBanner and wraps the outcome as a LoadResult. It builds
 * an AdView sized for tablet or phone, puts the price into a network-extras bundle, and has the
 * paid-event handler and the ad listener push items into one shared flow. The first item collected
 * from that flow decides between failure, which destroys the view, and success, which exposes
 * later impression and revenue items from the same flow. initIfNeeded3 must run before loadBanner.
 */
package pellevan.saykit.billing

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import pellevan.shared.util.getAsString
import pellevan.shared.util.isTablet

class AdMobBannerWebLoader(
    override val adUnitId: String,
    private val bannerType: AdType2,
    private val host: ModuleServices,
) : BannerLoader2, ModuleServices by host {
    /**
     * Set once by initIfNeeded3 and never reset; loadBanner throws while it is false.
     */
    private var initialized: Boolean = false

    /**
     * Runs for each paid event of one AdView; it writes the shared holders first, so the listener
     * sees the latest revenue even if no item is emitted.
     */
    private fun handlePaidEvent(
        revenueOverride: Ref.ObjectRef<Double>,
        placementOverride: Ref.ObjectRef<Any?>,
        loader: AdMobBannerWebLoader,
        view: AdView,
        flow: MutableSharedFlow<Any>,
        value: AdValue,
    ) {
        // Micros become currency units, for example 2_500_000 micros give 2.5.
        revenueOverride.element = value.valueMicros.toDouble() / 1_000_000.0
        placementOverride.element = AdValueMapper.mapPrecision(value)
        val adInfo = loader.createResponseEvent(view.responseInfo, "onRevenuePaid")
        // A null result means the view had no response info; that case is already logged and
        // tracked, and nothing is emitted.
        if (adInfo != null) {
            adInfo.setRevenue(value.valueMicros.toDouble() / 1_000_000.0, AdValueMapper.mapPrecision(value))
            // tryEmit never suspends; with no collector the item is dropped, since replay is 0.
            flow.tryEmit(FlowItem(adInfo))
        }
    }

    override suspend fun initIfNeeded3() {
        if (initialized) return
        logger.debug("[AdMobBannerWebLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")
        initialized = true
    }

    override suspend fun loadBanner(adPrice: Float?, thirdPartyResult: AmazonBidResult?, placement: String): LoadResult {
        // error throws IllegalStateException, so no view is created before initialization.
        if (!initialized) {
            error("[AdMobBannerWebLoader] call initIfNeeded() first")
        }
        val bundle = Bundle()
        // The price is scaled by 100 and rounded, for example 1.234 gives 123; a null price leaves
        // rusd null.
        val rusd = adPrice?.times(100)?.roundToInt()?.getAsString()
        bundle.putString("rusd", rusd)

        val adView = AdView(context).apply {
            setAdUnitId(this@AdMobBannerWebLoader.adUnitId)
            // Tablets get the leaderboard size, other devices the standard banner;
            // createResponseEvent picks the matching BannerSize by the same check.
            setAdSize(if (this@AdMobBannerWebLoader.context.isTablet()) AdSize.LEADERBOARD else AdSize.BANNER)
        }
        // Eight extra slots with DROP_OLDEST mean a ninth pending item evicts the oldest instead
        // of blocking the emitter.
        val flow: MutableSharedFlow<Any> = MutableSharedFlow(
            replay = 0,
            extraBufferCapacity = 8,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        // Mutable holders shared by the paid handler and the listener, so a value written by one
        // is visible to the other.
        val revenueOverride: Ref.ObjectRef<Double> = Ref.ObjectRef()
        val placementOverride: Ref.ObjectRef<Any?> = Ref.ObjectRef()

        adView.setOnPaidEventListener { value ->
            handlePaidEvent(
                revenueOverride = revenueOverride,
                placementOverride = placementOverride,
                loader = this@AdMobBannerWebLoader,
                view = adView,
                flow = flow,
                value = value,
            )
        }

        adView.setAdListener(
            AdBannerListener(
                loader = this@AdMobBannerWebLoader,
                view = adView,
                flow = flow,
                revenueOverride = revenueOverride,
                placementOverride = placementOverride,
            )
        )

        val request = AdManagerAdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            .build()

        // The start action runs only when collection begins, so the listeners above are attached
        // before it receives the view and request.
        val rawFlow = flow.onStart(LoadBannerLambda(this@AdMobBannerWebLoader, adView, request))
        // Suspends until the first item; later items stay in the flow for the success branch.
        val result = EventFlowWrapper(rawFlow).first()

        return when (result) {
            is BannerLoadFailed -> {
                // The cast throws ClassCastException if trackingStore is any other type.
                val tracker = trackingStore as AdBannerNoFillTracker
                tracker.delegate.logger.debug("[AdBannerNoFillTracker][webError]")
                tracker.isFilled.value = false
                // Runs on the main dispatcher so the view that failed is torn down before the
                // failure is returned.
                withContext(coroutineContexts.mainDispatcher.value, DestroyBannerViewLambda(adView))
                LoadFailure(result.error)
            }
            is BannerLoadSucceeded -> {
                val tracker = trackingStore as AdBannerNoFillTracker
                tracker.delegate.logger.debug("[AdBannerNoFillTracker][webLoaded]")
                tracker.isFilled.value = true
                val body = result.ad
                val impressionEvents = ImpressionEventFlow(flow)
                // Each collector of impressions starts its own collection of ImpressionEventFlow
                // over the same shared flow.
                val impressions = kotlinx.coroutines.flow.flow { emitAll(impressionEvents) }
                val revenuePaidEvents = RevenuePaidEventFlow(flow)
                val revenue = kotlinx.coroutines.flow.flow { emitAll(revenuePaidEvents) }
                val view = WebBannerAd(
                    banner = body,
                    impressions = impressions,
                    revenuePaid = revenue,
                    bannerType = bannerType,
                    adView = adView,
                    modules = this@AdMobBannerWebLoader,
                )
                LoadSuccess(view)
            }
        }
    }

    /**
     * Returns null and reports an sk_error event, tagged with s, when the view has no response
     * info.
     */
    fun createResponseEvent(info: com.google.android.gms.ads.ResponseInfo?, s: String): BannerAdInfo? {
        val responseInfo = info
        if (responseInfo != null) {
            val size = if (context.isTablet()) BannerSize.Leader else BannerSize.Banner
            return BannerAdInfo(responseInfo, size, adUnitId, null)
        }
        val message = "[AdMobBannerWebLoader][$s] missing ad response for id=${adUnitId}"
        logger.error(message)
        storage.trackEvent("sk_error", properties = null, eventName = message)
        return null
    }
}
