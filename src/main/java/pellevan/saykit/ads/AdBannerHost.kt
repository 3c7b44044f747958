package pellevan.saykit.ads

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.billing.Ad
import pellevan.saykit.billing.AdBannerLoadController
import pellevan.saykit.billing.AdConfigHolder
import pellevan.saykit.billing.AdController2
import pellevan.saykit.billing.AdType2
import pellevan.saykit.billing.AdsSettings
import pellevan.saykit.billing.BannerClickEvent
import pellevan.saykit.billing.BannerConfig
import pellevan.saykit.billing.BannerEvent
import pellevan.saykit.billing.BannerServices
import pellevan.saykit.billing.DisplayedQueueData
import pellevan.saykit.billing.FloorStore
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.RefreshOwner
import pellevan.saykit.billing.RemoteConfig
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.RevenueQueueData
import pellevan.saykit.billing.ad
import pellevan.saykit.billing.paidRevenue

typealias BannerAd = AdController2

/**
 * What the banner's coordinator works with: the banner and native load controllers, the events it
 * reports, the refresh signal (stateFlow) and whether the banner is to be on the screen
 * (visibility, which the layout follows).
 */
class AdBannerHost(val deps: BannerServices) : RefreshOwner {
    private val native = AdBannerLoadController(AdType2.NativeBase, AdType2.NativeBidding, deps)
    private val banner = AdBannerLoadController(AdType2.BannerBase, AdType2.BannerBidding, deps)
    private val floors = FloorStore()
    private var lastShownAt: Duration? = null

    val dependencies: AdBannerHost get() = this
    val events = MutableSharedFlow<BannerEvent>(extraBufferCapacity = 64)
    val stateFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val visibility = MutableStateFlow(false)
    var isShown = false

    internal fun nativeController(): AdBannerLoadController = native

    internal fun bannerController(): AdBannerLoadController = banner

    fun logger(): Logger = deps.logger

    fun remoteConfig(): RemoteConfigManager = RemoteConfigManager

    fun floorStore(): FloorStore = floors

    /**
     * Gives both controllers their ad units from the config (ads_settings.config.banner).
     */
    suspend fun initialize() {
        val config = AdConfigHolder.current().banner
        native.initIfNeeded(config.nativeAdUnits, null)
        banner.initIfNeeded(config.adUnits, null)
    }

    fun show() {
        deps.logger.log("[AdBannerCoordinator][show]")
        isShown = true
        visibility.value = true
    }

    fun hide() {
        deps.logger.log("[AdBannerCoordinator][hide]")
        isShown = false
        visibility.value = false
    }

    /**
     * How long a native (banner) ad shows before the next replaces it, in seconds; the choice of
     * the next ad also compares these.
     */
    fun nativeRefreshInterval(rc: AdsSettings): Double = (rc.config?.banner ?: BannerConfig()).nativeRefreshSeconds.toDouble()

    fun bannerRefreshInterval(rc: AdsSettings): Double = (rc.config?.banner ?: BannerConfig()).refreshSeconds.toDouble()

    /**
     * Ends the shown banner's time at once: the coordinator shows the next.
     */
    override suspend fun refresh() {
        stateFlow.emit(Unit)
    }

    /**
     * The end of a banner's session once the next is shown: its tasks stop and its ad is destroyed.
     */
    fun endSession(ad: BannerAd, vararg tasks: Job) {
        tasks.forEach { it.cancel() }
        deps.logger.debug("[AdBannerCoordinator][destroy] ${ad.ad.adUnitId}")
        ad.destroy()
    }

    /**
     * How long the banner shown before this one showed (zero for the first).
     */
    fun elapsedLatestShow(): Duration {
        val now = deps.currentDuration.value
        return (lastShownAt?.let { now - it } ?: Duration.ZERO).also { lastShownAt = now }
    }
}

/**
 * A loaded banner and the value the choice compares: the refresh interval of its kind (seconds),
 * which is also how long it shows.
 */
class BannerCandidate(val ad: BannerAd, private val revenue: Double) {
    fun revenue(): Double = revenue

    val refreshInterval: Duration get() = revenue.seconds
}

fun BannerAd.adInfo(): Ad = ad

fun BannerAd.setBothLoaded(bothLoaded: Boolean) = setExtraLoad(bothLoaded)

/**
 * The revenue of one impression worked out from the floor the ad loaded at, when the network
 * reported none.
 */
fun Ad.ecpm(): Double? = cachedRevenue

fun Ad.revenue(): Double = revenue

val RemoteConfigManager.instance: RemoteConfig get() = config

fun RemoteConfig.getAds_settings(): AdsSettings = ads_settings

fun AdsSettings.getBanner_floor_coef(): Float = banner_floor_coef

fun AdsSettings.getBanner_floor_type(): Int = banner_floor_type

/**
 * The coordinator's tasks. The two load tasks wait for the running load cycle of their controller,
 * so the choice sees what it loaded.
 */
suspend fun NativeLoadTask(host: AdBannerHost) = host.nativeController().awaitCycle()

suspend fun BannerLoadTask(host: AdBannerHost) = host.bannerController().awaitCycle()

/**
 * The shown banner's impressions: one now that it is on the screen, and one for each time its
 * SDK shows a new ad in the view (the view's first flow, impressionFlow), each
 * with the revenue it paid.
 */
suspend fun ShowTask(ad: BannerAd, host: AdBannerHost) {
    suspend fun impression() {
        host.events.emit(DisplayedQueueData(ad, host.elapsedLatestShow()))
        host.events.emit(RevenueQueueData(ad, ad.ad.paidRevenue()))
    }
    impression()
    (ad.impressionFlow as Flow<*>).collect { impression() }
}

/**
 * The shown banner's clicks (its second flow, clickFlow).
 */
suspend fun ReportTask(ad: BannerAd, host: AdBannerHost) {
    (ad.clickFlow as Flow<*>).collect { host.events.emit(BannerClickEvent(ad)) }
}

