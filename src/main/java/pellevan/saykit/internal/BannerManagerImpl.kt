/*
 * Runs the banner once mediation is up: initialize feeds the banner's events to BannerCollectorA
 * and hands the shown state to the layout, while showBanner records the game's request and shows
 * the banner through bannerState after the auto-show wait. Impressions and paid revenue come back
 * through trackImpression and trackRevenue, which report to analytics and re-emit the data on the
 * public flows. isShowRequested, needsRefresh and timeTracker are shared by showBanner,
 * delayThenShow and tryShowBanner. initialize moves the mark that the wait counts from; until it
 * runs, the mark is the construction time.
 */
package pellevan.saykit.internal

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.ads.AdBannerHost
import pellevan.saykit.billing.ActivityComponent
import pellevan.saykit.billing.AdBannerNoFillTracker
import pellevan.saykit.billing.AdConfigHolder
import pellevan.saykit.billing.AdType
import pellevan.saykit.billing.AdUnitInfo
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.BannerCollectorA
import pellevan.saykit.billing.BannerConfig
import pellevan.saykit.billing.BannerEvent
import pellevan.saykit.billing.BannerServices
import pellevan.saykit.billing.BiddingAdUnitType
import pellevan.saykit.billing.DisplayedQueueData
import pellevan.saykit.billing.LogLevel
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.RequestPayload
import pellevan.saykit.billing.RevenueQueueData
import pellevan.saykit.billing.StandardAdUnitType
import pellevan.saykit.billing.buildRequest
import pellevan.saykit.billing.estimatedRevenue
import pellevan.saykit.billing.paidInfo
import pellevan.saykit.billing.paidRevenue
import pellevan.saykit.billing.revenueOverride
import pellevan.saykit.billing.sendEvent
import pellevan.saykit.billing.track
import pellevan.shared.common.CurrentDateTime
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class BannerManagerImpl(val deps: BannerManagerImpl.Dependencies) : BannerServices, ActivityComponent by deps {
    interface Dependencies : ActivityComponent {
        val bannerLayout: BannerLayoutImpl
        val coroutineContexts: CoroutineContextsImpl
        val idGenerator: () -> UUID
        val currentDateTime: CurrentDateTime

        /**
         * Where the hide_banner event goes.
         */
        val tracker: Analytics get() = analytics
    }

    val dependencies: Dependencies get() = deps
    override val coroutineContexts get() = deps.coroutineContexts
    override val idGenerator get() = deps.idGenerator
    private val currentDateTime get() = deps.currentDateTime

    /**
     * Banners load and show on the main thread, as the SDKs want.
     */
    override val scope: CoroutineScope get() = adScope
    /**
     * trackImpression reads the elapsed seconds from this tracker and then resets it after every
     * impression.
     */
    override val trackingStore = AdBannerNoFillTracker(this)
    private val noFillTracker get() = trackingStore

    /**
     * The banner's coordinator and its shown state.
     */
    val bannerState = AdBannerHost(this)
    private val collector = BannerCollectorA(this)
    private val visibilityState get() = appState
    private val bannerConfig = object {
        val config: BannerConfig get() = AdConfigHolder.current().banner
    }

    /**
     * The mark the auto-show counts LONG_TIMEOUT from: the end of the mediation init.
     */
    private val timeTracker = object {
        // Starts at construction time, so a showBanner before initialize counts its wait from
        // construction.
        var markedAt = currentDuration.value
        fun getElapsedSinceMarked(): Duration = timeDiffer.getDiff(markedAt)
    }

    /**
     * Whether the game asked for the banner and has not hidden it since.
     */
    var isShowRequested = false
    /**
     * Starts at negative infinity, so any finite time compares as later than it.
     */
    var lastHideTrackedAt: Duration = -Duration.INFINITE
    /**
     * tryShowBanner sets it to true, and delayThenShow shows only while it is true.
     */
    private var needsRefresh = true
    private var lastLoadDiff = Duration.ZERO
    private var lastShowDiff = Duration.ZERO

    val displayedFlow = MutableSharedFlow<SayKitAdDisplayedData>()
    val revenuePaidFlow = MutableSharedFlow<SayKitAdRevenuePaidData>()
    val shownFlow = MutableSharedFlow<SayKitAdShownData>()
    val bannerFlow = MutableSharedFlow<Unit>()

    /**
     * Each show's first banner on the screen.
     */
    val firstRenderFlow: Flow<Unit> get() = bannerFlow

    /**
     * Once mediation is initialized: the banner's events reach analytics and the flows, its
     * controllers get their ad units, and the layout follows its shown state.
     */
    suspend fun initialize() {
        // Restarting the mark makes the auto-show wait a full LONG_TIMEOUT from here: a showBanner
        // 4 s later waits another 6 s.
        timeTracker.markedAt = currentDuration.value
        adScope.launch {
            // The host's events and both controllers' events are merged into one stream, and
            // anything that is not a BannerEvent is dropped before the collector.
            merge(bannerState.events, bannerState.nativeController().eventFlow, bannerState.bannerController().eventFlow)
                .filterIsInstance<BannerEvent>()
                .collect { collector.collect(it) }
        }
        bannerState.initialize()
        // The layout starts following the shown state only after bannerState is initialized.
        deps.bannerLayout.follow(bannerState)
    }

    suspend fun showBanner() {
        // Set before the wait so that delayThenShow still finds the request when it resumes.
        isShowRequested = true
        delayThenShow(this)
    }

    suspend fun trackRevenue(data: RevenueQueueData) {
        revenuePaidFlow.emit(
            SayKitAdRevenuePaidData(data.ad.adUnitId, data.ad.paidRevenue(), data.ad.networkPlacement)
        )
        val tracker = analytics
        // "banner_paid" is only sent when the debug level is enabled for it
        if (tracker.isEnabled("banner_paid", LogLevel.Debug)) {
            // The value is the revenue scaled by 100000 and rounded, so 0.0012 becomes 120.
            tracker.sendEvent(
                "banner_paid",
                data.ad.paidInfo(),
                (data.revenue * 100000).roundToLong(),
                createAdRequest(
                    data.ad,
                    data.adType,
                    data.cpm,
                    data.index,
                    data.floorCoefficient,
                    data.extraFlag,
                    data.requestId
                ),
                null,
            )
        }
    }

    suspend fun trackImpression(data: DisplayedQueueData) {
        val extra = createAdRequest(
            data.ad,
            data.adType,
            data.cpm,
            data.index,
            data.floorCoefficient,
            data.extraFlag,
            data.requestId
        )
        // An impression while the player has premium is reported as banner_premium_imp, and the
        // banner is hidden instead of counted as banner_imp.
        if (premiumManager.premiums.value) {
            analytics.track("banner_premium_imp", extra = extra, extra2 = data.adType.value)
            bannerState.hide()
        } else {
            val elapsedLatestShowSeconds = data.elapsedLatestShow.inWholeSeconds
            val elapsedFirstImpressionSeconds = noFillTracker.getElapsedSeconds()
            // impressionsCounter carries 2 when the app is visible and 1 when it is not.
            val visibilityValue = if (visibilityState.visible.value) 2L else 1L

            analytics.track(
                "banner_imp",
                extra = extra,
                extra2 = data.adType.value,
                impressionsCounter = visibilityValue,
                elapsedLatestShowSeconds = elapsedLatestShowSeconds,
                elapsedFirstImpressionSeconds = elapsedFirstImpressionSeconds,
            )
        }
        // Reset after both kinds of impression, so the no-fill tracking starts over from this one.
        noFillTracker.reset()
        // The displayed revenue is the ad's override when it has one, otherwise its estimate.
        displayedFlow.emit(
            SayKitAdDisplayedData(
                data.ad.adUnitId,
                data.ad.revenueOverride() ?: data.ad.estimatedRevenue(),
                data.ad.networkName,
                data.ad.creativeId
            )
        )

        shownFlow.emit(
            SayKitAdShownData(currentDateTime.getValue(), data.ad.networkName, data.ad.creativeId)
        )
    }

    fun buildBannerRequestJson(
        bannerId: String?,
        adType: AdType,
        cpm: Float?,
        index: Int?,
        floorCoefficient: Float?,
    ): String {
        // Only the non-null arguments become properties, and type is always added: a null
        // bannerId, a cpm of 0.5 and null for the rest give an object with just type and floor
        // 0.5.
        return JsonObject().run {
            if (bannerId != null) {
                addProperty("ad_unit_id", bannerId)
            }
            addProperty("type", adType.value)
            if (cpm != null) {
                addProperty("floor", cpm)
            }
            if (index != null) {
                addProperty("floor_index", index)
            }
            if (floorCoefficient != null) {
                addProperty("banner_floor_coef", floorCoefficient)
            }
            toString()
        }
    }

    fun createAdRequest(
        ad: AdUnitInfo,
        adType: AdType,
        cpm: Float?,
        index: Int?,
        floorCoefficient: Float?,
        extraFlag: Boolean,
        requestId: String?,
    ): String {
        // Both bidding types get a bidding unit type with no value, and every other type gets the
        // standard one.
        val adUnitType = if (adType == AdType.BannerBidding || adType == AdType.NativeBidding) {
            BiddingAdUnitType(null)
        } else {
            StandardAdUnitType()
        }
        return ad.buildRequest(
            RequestPayload(
                floorPrice = cpm,
                bannerFloorCoef = floorCoefficient,
                floorIndex = index,
                extraFlag = extraFlag,
                requestId = requestId,
                adUnitType = adUnitType
            )
        ).toString()
    }

    companion object {

        /**
         * TimeConstants.LONG_TIMEOUT, as Kotlin reads it.
         */
        private val LONG_TIMEOUT = 10.seconds

        /**
         * Unless timeouts are disabled, waits out whatever remains of LONG_TIMEOUT since the mark,
         * then suspends until the app is visible; the show follows if the game still asks for it.
         */
        private suspend fun delayThenShow(bannerManager: BannerManagerImpl) = with(bannerManager) {
            // With auto-banner timeouts disabled there is no wait and no visibility check here.
            if (!bannerConfig.config.disableAutoBannerTimeouts) {
                val delta = timeTracker.getElapsedSinceMarked()
                // Only the rest of the timeout is waited: a mark 3 s ago gives a 7 s delay, and a
                // mark past 10 s gives no delay at all.
                if (delta < LONG_TIMEOUT) {
                    delay(LONG_TIMEOUT - delta)
                }
                // Returns as soon as the current or a later visibility value is true, so an
                // already visible app does not wait here.
                visibilityState.visible.first { it == true }
            }
            // The request is read only after the wait, because the wait can last up to
            // LONG_TIMEOUT plus however long the app stays hidden.
            if (needsRefresh && isShowRequested) {
                tryShowBanner()
            }
        }
    }

    private fun tryShowBanner() = with(deps) {
        needsRefresh = true
        // When the remote config turns banners off or the player has premium, nothing is shown.
        if (RemoteConfigManager.config.disableBanner || premiumManager.premiums.value) {
            return@with
        }

        // Visibility and elapsed time are read again at the moment of the call, since the app may
        // have been hidden after delayThenShow's wait ended.
        if (bannerConfig.config.disableAutoBannerTimeouts ||
            (visibilityState.visible.value && timeTracker.getElapsedSinceMarked() >= LONG_TIMEOUT)
        ) {
            bannerState.show()
        }
    }

    fun serializeListOfDoubles(list: List<Double>): String? {
        return try {
            // The list is written as a JSON array through the shared Gson; any failure is logged
            // and reported as sk_exception, and the method returns null.
            AppServices.gson.toJson(list, object : TypeToken<List<Double>>() {}.type)
        } catch (throwable: Throwable) {
            logger.logException("[AdManagerBanner][serializeListOfDoubles]", throwable)

            analytics.track(
                "sk_exception",
                extra = "[AdManagerBanner][serializeListOfDoubles] list=$list",
                extra2 = throwable.message,
            )
            null
        }
    }
}
