package pellevan.saykit.billing

import com.google.gson.JsonObject
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import pellevan.saykit.internal.CoroutineContextsImpl

/**
 * The kinds of banner ad: a banner view or a native ad in a banner's place, each loaded from a base
 * unit (with the floor of the last show) or a bidding unit (walking its floors). value is the name
 * events report.
 */
enum class AdType2(@JvmField val value: String) {
    BannerBase("banner_base"),
    BannerBidding("banner_bidding"),
    NativeBase("native_base"),
    NativeBidding("native_bidding"),
}

typealias AdType = AdType2

/**
 * The banner's size: a leaderboard on tablets, a banner on phones.
 */
enum class BannerKind(@JvmField val value: String) {
    Leader("leader"),
    Banner("banner"),
}

/**
 * ads_settings.config.banner: the mediation SDK whose banners load (its sdkValue), the ad units of
 * the banner and of the native ad (the last is the base unit, the first the bidding one), the floors
 * the bidding units walk (CPMs in USD), how long a banner shows before the next replaces it, and
 * whether the auto-show waits for its timeout.
 */
data class BannerConfig(
    val mediation: AdNetwork? = null,
    val adUnits: List<String>? = null,
    val nativeAdUnits: List<String>? = null,
    val floors: List<Double>? = null,
    val nativeFloors: List<Double>? = null,
    val refreshSeconds: Int = 30,
    val nativeRefreshSeconds: Int = 30,
    val disableAutoBannerTimeouts: Boolean = false,
)

/**
 * ads_settings.config.inPlay: the MAX ad unit of the native ads shown in play; none switches them
 * off.
 */
data class InPlayConfig(val adUnitId: String? = null)

/**
 * What the banner's controllers, loaders and no-fill tracker need beside the ad module's services.
 */
interface BannerServices : ActivityComponent {
    val trackingStore: AdBannerNoFillTracker
    val coroutineContexts: CoroutineContextsImpl
    val idGenerator: () -> UUID

    /**
     * The config of the ad units (session.config.banner).
     */
    val session: AdConfigHolder get() = AdConfigHolder
}

/**
 * One banner or native ad unit of a mediation SDK: each load gives a new ad (an AdController2 that
 * holds the view) or the error.
 */
interface BannerLoader {
    val adUnitId: String

    suspend fun load(floor: Float?, amazonPrice: AmazonBid?, placement: String?): BannerLoadOutcome

    suspend fun initIfNeeded()

    suspend fun init() = initIfNeeded()
}

sealed interface BannerLoadOutcome {
    data class Loaded(val loader: AdController2) : BannerLoadOutcome {
        val ad: AdController2 get() = loader
    }

    data class LoadFailed(val error: ErrorInfo) : BannerLoadOutcome
}

/**
 * An Amazon (APS) bid for a banner. There is no Amazon SDK or bidder here, so none is ever made.
 */
class AmazonBid private constructor()

/**
 * The banner and native loaders of the mediation SDK the banner config names: LevelPlay's banner
 * view and native ad, or MAX's banner view (for both, as MAX has no native banner loader here).
 */
class BannerLoaderFactory(private val network: AdNetwork, private val services: BannerServices) {
    fun createBannerLoader(adUnitId: String, type: AdType2): BannerLoader = when (network) {
        AdNetwork.LevelPlay -> LevelPlayBannerWebLoader(adUnitId, type, services)
        AdNetwork.Max -> MaxAdViewHolder(adUnitId, type, services)
    }

    fun createNativeLoader(adUnitId: String, type: AdType2): BannerLoader = when (network) {
        AdNetwork.LevelPlay -> LevelPlayBannerNativeLoader(adUnitId, type, services)
        AdNetwork.Max -> MaxAdViewHolder(adUnitId, type, services)
    }
}

/**
 * The first answer of an SDK to a banner load.
 */
sealed interface BannerLoadResult

data class LoadedEvent2(val ad: Ad) : BannerLoadResult

typealias BannerLoadFailedEvent = LoadFailedEvent

/**
 * What happens to the banner: the controllers' loads, the coordinator's choices, and the shows,
 * clicks, revenue and failures of the shown ad. BannerManagerImpl's collector (BannerCollectorA)
 * turns them into analytics events and the public flows.
 */
abstract class BannerEvent : AdEvent()

/**
 * The coordinator compared native and banner ads (latency 1 when native won): base and bidding
 * revenue of each kind.
 */
fun BannerEvent(latency: Int, first: List<Double>, second: List<Double>): BannerEvent = Batch(latency, first, second)

val Batch.latency: Long get() = size.toLong()

@Suppress("UNCHECKED_CAST")
val Batch.first: List<Double> get() = items as List<Double>

@Suppress("UNCHECKED_CAST")
val Batch.second: List<Double> get() = extras as List<Double>

class FetchEvent(
    val adUnitId: String?,
    val adType: AdType?,
    val floor: Float? = null,
    val floorIndex: Int? = null,
    val floorCoefficient: Float? = null,
) : BannerEvent()

class LoadErrorEvent(
    val error: ErrorInfo,
    val duration: Duration,
    val adUnitId: String?,
    val adType: AdType?,
    val floor: Float? = null,
    val floorIndex: Int? = null,
    val floorCoefficient: Float? = null,
) : BannerEvent()

/**
 * An ad a controller loaded, with what its load asked for (as AdController2 holds it: cpm the floor,
 * floorCoefficient the floor coefficient, requestId the impression id) and whether the other
 * unit of the controller held an ad (extraFlag).
 */
class BannerLoadedEvent(
    val ad: Ad,
    val requestId: String?,
    val duration: Duration,
    val adType: AdType,
    val floorCoefficient: Float?,
    val index: Int?,
    val cpm: Float?,
    val extraFlag: Boolean,
) : BannerEvent()

/**
 * An event of the banner on the screen, with its ad and what its load asked for.
 */
abstract class ShownBannerEvent(banner: AdController2) : BannerEvent() {
    val ad: Ad = banner.ad
    val adType: AdType = banner.type
    val cpm: Float? = banner.floor
    val index: Int? = banner.floorIndex
    val floorCoefficient: Float? = banner.floorCoefficient
    val extraFlag: Boolean = banner.isExtraLoad
    val requestId: String? = banner.requestId
}

/**
 * An impression of the banner; elapsedLatestShow is how long the previous banner showed.
 */
class DisplayedQueueData(banner: AdController2, val elapsedLatestShow: Duration) : ShownBannerEvent(banner)

/**
 * The revenue an impression of the banner paid, in USD.
 */
class RevenueQueueData(banner: AdController2, val revenue: Double) : ShownBannerEvent(banner)

class BannerClickEvent(banner: AdController2) : ShownBannerEvent(banner)

class BannerFailedEvent(banner: AdController2, val error: ErrorInfo) : ShownBannerEvent(banner)

/**
 * The coordinator chose the banner to show next, for refreshInterval.
 */
class BannerShownEvent(val banner: AdController2, val refreshInterval: Duration) : BannerEvent()

/**
 * The layout put the first banner of a show on the screen.
 */
object BannerFlushEvent : BannerEvent()

typealias TrackerDependencies = ActivityComponent

typealias AdUnitInfo = Ad

val AdController2.ad: Ad get() = loadedAd!!

/**
 * What a banner's request JSON adds to its ad: the floor, the coefficient and index of the floor,
 * whether the other unit held an ad, the impression id and the kind of unit.
 */
class RequestPayload(
    val floorPrice: Float?,
    val bannerFloorCoef: Float?,
    val floorIndex: Int?,
    val extraFlag: Boolean,
    val requestId: String?,
    val adUnitType: AdUnitType,
)

fun Ad.buildRequest(payload: RequestPayload): JsonObject = Ad.toJsonObject(this).apply {
    payload.floorPrice?.let { addProperty("floor", it) }
    payload.bannerFloorCoef?.let { addProperty("banner_floor_coef", it) }
    payload.floorIndex?.let { addProperty("floor_index", it) }
    addProperty("extra_load", payload.extraFlag)
    payload.requestId?.let { addProperty("imp_id", it) }
    addProperty("ad_unit_type", payload.adUnitType.typeName)
}

/**
 * The revenue one impression of the ad paid, in USD.
 */
fun Ad.paidRevenue(): Double = AdRevenueCalculator.revenue(this)

fun Ad.paidInfo(): String = "$networkName;$revenuePrecision"

/**
 * What the ad's network reported it earns, or null when it reported nothing.
 */
fun Ad.revenueOverride(): Double? = revenue.takeIf { it > 0 }

fun Ad.estimatedRevenue(): Double = AdRevenueCalculator.revenue(this)

fun ErrorInfo.description(): String = describe()

/**
 * The first length characters of a new random id.
 */
fun (() -> UUID).generate(length: Int): String = invoke().toString().replace("-", "").take(length)

/**
 * The analytics calls of the banner: named by what the numbers and strings hold.
 */
fun Analytics.track(
    name: String,
    extra: String?,
    extra2: String?,
    impressionsCounter: Long = 0,
    elapsedLatestShowSeconds: Long = 0,
    elapsedFirstImpressionSeconds: Long = 0,
) = trackEvent(name, impressionsCounter, elapsedLatestShowSeconds, elapsedFirstImpressionSeconds, extra, extra2)

fun Analytics.trackEvent(name: String, latency: Long = 0, param1: String?, param2: String? = null) =
    trackEvent(name, latency, strParam1 = param1, strParam2 = param2)

/**
 * An event of the level given: sent only when the track level lets it pass.
 */
fun Analytics.logEvent(name: String, level: LogLevel, latency: Long = 0, param1: String?, param2: String? = null) {
    if (isEnabled(name, level)) trackEvent(name, latency, param1, param2)
}

fun Analytics.sendEvent(name: String, str1: String?, param1: Long, str2: String?, type: String?) =
    trackEvent(name, param1, strParam1 = str1, strParam2 = str2, type = type)

fun Analytics.sendError(name: String, message: String?, type: String?) = trackEvent(name, strParam1 = message, type = type)

interface RefreshOwner {
    suspend fun refresh()
}

val CoroutineContextsImpl.mainDispatcher: Lazy<CoroutineContext> get() = mainContext
