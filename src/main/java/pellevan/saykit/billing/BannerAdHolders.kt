/*
 * Wraps a loaded banner or native ad as an AdController2 that hands out its ad, type, view and
 * event flows, and loads MAX banners into such holders. BannerAdHolder takes the ad, type, view
 * and flows from its constructor. The floor, coefficient, index, request id and extra-load mark
 * start empty, and whoever loaded the ad fills them through the setters. Subclasses supply only
 * destroy. MaxAdViewHolder.load builds a new MaxAdView on each call and waits for the SDK's first
 * answer on a shared event flow. On success it returns a holder whose flows carry the later events
 * of that same view.
 */
package pellevan.saykit.billing

import android.view.View
import com.applovin.mediation.ads.MaxAdView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription

/**
 * A loaded banner ad as its controller holds it, as LevelPlayBannerLoader does: the floor, floor
 * coefficient and floor index of its load, and its impressions, clicks and errors.
 */
abstract class BannerAdHolder(
    private val ad: Ad,
    private val type: AdType2,
    private val view: View,
    private val impressions: Flow<*>,
    private val clicks: Flow<*>,
    private val errors: Flow<*>,
) : AdController2 {
    /**
     * Null until set after the load; ShownBannerEvent and toString read them as they stand at that
     * moment.
     */
    private var floor: Float? = null
    private var floorCoefficient: Float? = null
    private var floorIndex: Int? = null
    private var requestId: String? = null
    /**
     * False unless setExtraLoad marks the load.
     */
    private var extraLoad = false

    override fun getType(): AdType2 = type
    override fun getView(): View = view
    override fun getLoadedAd(): Ad = ad
    override fun getImpressionFlow(): Flow<*> = impressions
    override fun getClickFlow(): Flow<*> = clicks
    override fun getErrorFlow(): Flow<*> = errors
    override fun getFloor(): Float? = floor
    override fun setFloor(value: Float?) { floor = value }
    override fun getFloorCoefficient(): Float? = floorCoefficient
    override fun setFloorCoefficient(value: Float?) { floorCoefficient = value }
    override fun getFloorIndex(): Int? = floorIndex
    override fun setFloorIndex(value: Int?) { floorIndex = value }
    override fun getRequestId(): String? = requestId
    override fun setRequestId(value: String?) { requestId = value }
    override fun setExtraLoad(extraLoad: Boolean) { this.extraLoad = extraLoad }
    override fun isExtraLoad(): Boolean = extraLoad

    /**
     * Prints the ad through Ad.toJsonObject together with the load's values; the view and the
     * flows are left out.
     */
    override fun toString(): String =
        "AdBanner(ad=${Ad.toJsonObject(ad)}, type=$type, floor=$floor, floorIndex=$floorIndex, floorCoefficient=$floorCoefficient, isExtraLoad=$extraLoad)"
}

/**
 * A LevelPlay native ad in its layout.
 */
internal class NativeAdLoadedHolder(
    adInfo: Ad,
    clicks: Flow<Unit>,
    impressions: Flow<Unit>,
    errors: Flow<Nothing>,
    component: LevelPlayBannerNativeLoader,
    adLayout: NativeAdLayout,
    private val adView: LevelPlayNativeAd,
) : BannerAdHolder(adInfo, component.bannerType, adLayout, impressions, clicks, errors) {
    /**
     * Frees the LevelPlay native ad; the layout view passed to the base class is not touched here.
     */
    override fun destroy() {
        adView.destroyAd()
    }
}

/**
 * MAX's banner of one ad unit (MaxAdView): a load makes a new view, at the floor given (MAX's extra
 * parameter "jC7Fp", as the fullscreen loaders pass it); each later load of the view is an
 * impression of a new ad in it.
 */
class MaxAdViewHolder(
    override val adUnitId: String,
    private val bannerType: AdType2,
    @JvmField val host: BannerServices,
) : BannerLoader {
    override suspend fun load(floor: Float?, amazonPrice: AmazonBid?, placement: String?): BannerLoadOutcome {
        host.logger.debug("[MaxBannerLoader][load] type=$bannerType, floor=$floor")
        // Every SDK callback for this view goes into this flow. With extra capacity and
        // DROP_OLDEST, emitting never waits for a collector, and once 8 events sit unread the
        // oldest are dropped.
        val events = MutableSharedFlow<Any>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val adView = MaxAdView(adUnitId, host.context)
        // Without a floor no extra parameter is set, so the load runs without one; a floor of 1.5f
        // is passed as "1.5".
        floor?.let { adView.setExtraParameter("jC7Fp", it.toString()) }
        adView.setListener(MaxAdViewChannelListener(this, events))
        // A cancelled wait destroys the view.
        val result = try {
            // loadAd runs only once the collector is subscribed, because a shared flow without
            // replay drops events sent while nobody collects. first takes the load result and
            // skips any other event that comes before it.
            events.onSubscription { adView.loadAd() }.filterIsInstance<BannerLoadResult>().first()
        } catch (e: CancellationException) {
            adView.destroy()
            throw e
        }
        return when (result) {
            is LoadedEvent2 -> {
                host.trackingStore.webLoaded()
                // The first LoadedEvent2 was already taken by the wait and is not replayed. The
                // impression flow therefore counts only later loads of the same view, each a new
                // ad in it.
                BannerLoadOutcome.Loaded(object : BannerAdHolder(
                    result.ad,
                    bannerType,
                    adView,
                    events.filterIsInstance<LoadedEvent2>().map { },
                    events.filterIsInstance<ClickEvent>().map { },
                    events.filterIsInstance<DisplayFailedEvent>().map { it.error },
                ) {
                    override fun destroy() = adView.destroy()
                })
            }
            is LoadFailedEvent -> {
                // The failed view is destroyed here because no holder will own it.
                host.trackingStore.webError()
                adView.destroy()
                BannerLoadOutcome.LoadFailed(result.error)
            }
        }
    }

    /**
     * Nothing is prepared for MAX banners here; the call only logs.
     */
    override suspend fun initIfNeeded() {
        host.logger.debug("[MaxBannerLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")
    }
}
