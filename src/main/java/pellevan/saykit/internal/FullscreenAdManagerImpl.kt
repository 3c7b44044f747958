package pellevan.saykit.internal

import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.billing.ActivityComponent
import pellevan.saykit.billing.AdCandidate
import pellevan.saykit.billing.AdConfigHolder
import pellevan.saykit.billing.AdFullscreenLoadController
import pellevan.saykit.billing.AdFullscreenSkipService
import pellevan.saykit.billing.AdInfo
import pellevan.saykit.billing.AdNetworkTypes
import pellevan.saykit.billing.AdPostBiddingLoaderAdapter
import pellevan.saykit.billing.AdSelection
import pellevan.saykit.billing.AvailabilityBlocked
import pellevan.saykit.billing.AvailabilityLoading
import pellevan.saykit.billing.AvailabilityReady
import pellevan.saykit.billing.AvailabilityResult
import pellevan.saykit.billing.ExternalLoaderGroup
import pellevan.saykit.billing.FloorStore
import pellevan.saykit.billing.InterstitialEventHandler
import pellevan.saykit.billing.Mode
import pellevan.saykit.billing.MultiAdInfo
import pellevan.saykit.billing.PreBidLoaderAdapter
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.RewardedAdEventHandler
import pellevan.saykit.billing.SelectReason
import pellevan.saykit.billing.SkipResult
import pellevan.saykit.billing.emitValue

/**
 * Interstitial and rewarded ads: a cache (waterfall) per type loads them, the skip rules of the
 * place decide whether one may show, and the event handlers follow each show to its close.
 */
class FullscreenAdManagerImpl(val dependencies: Dependencies) {
    interface Dependencies : ActivityComponent {
        val remoteConfigService: RemoteConfigManager
    }

    private val skipService = AdFullscreenSkipService(dependencies)
    val interstitialCache = cache(AdType.Interstitial)
    val rewardedCache = cache(AdType.Rewarded)
    private val interstitialHandler = InterstitialEventHandler(this)
    private val rewardedHandler = RewardedAdEventHandler(this)

    val interstitialShownFlow = flow<SayKitAdShownData>()
    val interstitialDisplayedFlow = flow<SayKitAdDisplayedData>()
    val interstitialRevenuePaidFlow = flow<SayKitAdRevenuePaidData>()
    val rewardedShownFlow = flow<SayKitAdShownData>()
    val rewardedDisplayedFlow = flow<SayKitAdDisplayedData>()
    val rewardedRevenuePaidFlow = flow<SayKitAdRevenuePaidData>()

    /**
     * Each close of a show the game asked for, for the bridge; rewarded ones with the reward.
     */
    val interstitialClosedFlow = flow<Unit>()
    val rewardedClosedFlow = flow<Boolean>()

    /**
     * An interstitial shown in place of a rewarded ad; the config names no such replacement, so it
     * stays false.
     */
    var replacementMode = false
    var currentAd: AdInfo? = null
    private var lastShownAdUnitId: String? = null

    var interstitialPlacement: String? = null
    var interstitialTimeout: Duration = Duration.ZERO
    var interstitialStartTime: Duration = Duration.ZERO
    var interstitialClosedCallback: SayKitInterstitialClosedCallback? = null
    val interstitialAds = HashMap<String, AdCandidate>()
    var clickCount = 0

    var rewardedPlacement: String? = null
    var rewardedStartTime: Duration = Duration.ZERO
    var rewardedClosedCallback: SayKitRewardedClosedCallback? = null
    val rewardedAds = HashMap<String, AdCandidate>()
    var rewardedClickCount = 0
    var rewardGranted = false

    /**
     * Starts both caches once mediation is initialized; their events go to the handlers.
     */
    suspend fun initialize() = withContext((AppServices.coroutineContexts as CoroutineContextsImpl).mainContext.value) {
        skipService.startTime = dependencies.currentDuration.value
        val settings = RemoteConfigManager.config.ads_settings
        skipService.updatePlacementConfig(settings.placement_control, settings.placement_config)
        dependencies.adScope.launch(start = CoroutineStart.UNDISPATCHED) {
            merge(interstitialCache.adEvents, interstitialCache.errorFlow).collect { interstitialHandler.handle(it) }
        }
        dependencies.adScope.launch(start = CoroutineStart.UNDISPATCHED) {
            merge(rewardedCache.adEvents, rewardedCache.errorFlow).collect { rewardedHandler.handle(it) }
        }
        for (type in AdType.entries) {
            val cache = cacheFor(type)
            cache.initIfNeeded(AdConfigHolder.current().forAdType(type))
            cache.load()
        }
    }

    fun isInterstitialAvailable(place: String?, countdown: Duration): Boolean =
        !dependencies.premiumManager.premiums.value &&
            checkAvailability(AdType.Interstitial, place, false, countdown, Mode.Availability) is AvailabilityReady

    fun rewardedState(place: String?): RewardedState =
        when (checkAvailability(AdType.Rewarded, place, true, Duration.ZERO, Mode.Availability)) {
            AvailabilityReady -> RewardedReady
            AvailabilityLoading -> RewardedNotLoaded
            AvailabilityBlocked -> RewardedBlocked
        }

    /**
     * The skip rules of the place first (rewarded ads allow places the config doesn't name), then
     * an ad of the cache that may show.
     */
    @JvmName("checkAvailability")
    fun checkAvailability(type: AdType, place: String?, allowNoPlacement: Boolean, countdown: Duration, mode: Mode): AvailabilityResult = when {
        skipService.checkSkipByPlace(place, allowNoPlacement, countdown, mode) is SkipResult -> AvailabilityBlocked
        cacheFor(type).hasAvailableAd() -> AvailabilityReady
        else -> AvailabilityLoading
    }

    /**
     * The game asked whether a rewarded ad is ready at the place and none is (throttled per place).
     */
    fun trackUnavailable(type: AdType, place: String) {
        dependencies.throttledEventLogger.logThrottled(place, "${type.key}_unavailable", 0L)
    }

    /**
     * Shows an interstitial at the place unless the player has premium or the place's skip rules
     * refuse it (countdown: seconds the game will wait before the show, taken off the skip times).
     * isRetry is the cross-unit retry of a show that failed. False when nothing is shown.
     */
    fun showInterstitial(place: String?, countdown: Duration, isRetry: Boolean, closedCallback: SayKitInterstitialClosedCallback?): Boolean {
        if (dependencies.premiumManager.premiums.value) return false
        if (skipService.checkSkipByPlace(place, false, countdown, Mode.Show) is SkipResult) {
            dependencies.interstitialLostTracker.onInterstitialSkipped()
            return false
        }
        val selection = interstitialCache.selectAdToShow(isRewardReplace = false, validateCache = true) ?: return false
        interstitialPlacement = place
        interstitialTimeout = countdown
        interstitialClosedCallback = if (isRetry) closedCallback else SayKitInterstitialClosedCallback {
            interstitialClosedFlow.emitValue(Unit)
            closedCallback?.onInterstitialClosed()
        }
        show(AdType.Interstitial, selection, place, isRetry, interstitialAds)
        return true
    }

    /**
     * Shows a rewarded ad at the place unless its skip rules refuse it; the callback gets whether
     * the ad was watched to its reward.
     */
    fun showRewarded(place: String?, isRetry: Boolean, closedCallback: SayKitRewardedClosedCallback?): Boolean {
        if (skipService.checkSkipByPlace(place, true, Duration.ZERO, Mode.Show) is SkipResult) return false
        val selection = rewardedCache.selectAdToShow(isRewardReplace = false, validateCache = true) ?: return false
        rewardedPlacement = place
        rewardGranted = false
        rewardedClosedCallback = if (isRetry) closedCallback else SayKitRewardedClosedCallback { rewarded ->
            rewardedClosedFlow.emitValue(rewarded)
            closedCallback?.onRewardedClosed(rewarded)
        }
        show(AdType.Rewarded, selection, place, isRetry, rewardedAds)
        return true
    }

    private fun show(type: AdType, selection: AdSelection, place: String?, isRetry: Boolean, ads: MutableMap<String, AdCandidate>) {
        val steps = selection.candidates.map { it.adInfo }
        steps.forEachIndexed { index, info ->
            info.waterfall = if (steps.size > 1) MultiAdInfo(index, steps) else null
            info.crossUnitSource = if (isRetry) lastShownAdUnitId else null
        }
        selection.candidates.forEach { ads[it.adInfo.ad.adUnitId] = it }
        showStep(type, steps.first(), selection.reason, place)
    }

    private fun showStep(type: AdType, info: AdInfo, reason: SelectReason, place: String?) {
        currentAd = info
        lastShownAdUnitId = info.ad.adUnitId
        dependencies.adScope.launch { cacheFor(type).showAd(info, reason, place.orEmpty()) }
    }

    fun onInterstitialPaid(info: AdInfo, revenue: Double) {
        interstitialRevenuePaidFlow.emitValue(SayKitAdRevenuePaidData(info.ad.adUnitId, revenue, info.ad.networkPlacement))
    }

    fun onRewardedPaid(info: AdInfo, revenue: Double) {
        rewardedRevenuePaidFlow.emitValue(SayKitAdRevenuePaidData(info.ad.adUnitId, revenue, info.ad.networkPlacement))
    }

    /**
     * The next ad of a double show, or the end of the show: the game's callback, then a reload.
     */
    fun onInterstitialClosed(info: AdInfo, hiddenAt: Duration) {
        dependencies.logger.debug("[AdManagerFullscreen][onInterstitialClosed] adUnitId=${info.ad.adUnitId}, hiddenAt=$hiddenAt")
        TutorialState.addAdSpentSeconds((hiddenAt - interstitialStartTime).inWholeSeconds.toInt())
        val next = info.waterfall?.let { it.steps.getOrNull(it.index + 1) }
        if (next != null) return showStep(AdType.Interstitial, next, SelectReason.Double, interstitialPlacement)
        invokeClosedCallback { interstitialClosedCallback?.onInterstitialClosed() }
        interstitialClosedCallback = null
        interstitialPlacement = null
        currentAd = null
        interstitialAds.clear()
        reloadAd(true, info.origin == AdNetworkTypes.Primary)
    }

    fun onRewardedClosed(info: AdInfo, hiddenAt: Duration) {
        dependencies.logger.debug("[AdManagerFullscreen][onRewardedClosed] adUnitId=${info.ad.adUnitId}, hiddenAt=$hiddenAt")
        TutorialState.addAdSpentSeconds((hiddenAt - rewardedStartTime).inWholeSeconds.toInt())
        val next = info.waterfall?.let { it.steps.getOrNull(it.index + 1) }
        if (next != null) return showStep(AdType.Rewarded, next, SelectReason.Double, rewardedPlacement)
        invokeRewardedClosedCallback(rewardGranted, rewardedClosedCallback)
        rewardedClosedCallback = null
        rewardedPlacement = null
        currentAd = null
        rewardedAds.clear()
        reloadAd(true, info.origin == AdNetworkTypes.Primary, AdType.Rewarded)
    }

    fun invokeRewardedClosedCallback(rewarded: Boolean, callback: SayKitRewardedClosedCallback?) {
        invokeClosedCallback { callback?.onRewardedClosed(rewarded) }
    }

    /**
     * A throwing callback of the game is reported, and the show still ends.
     */
    private fun invokeClosedCallback(call: () -> Unit) {
        try {
            call()
        } catch (e: Throwable) {
            dependencies.crashlytics.recordException(e)
            dependencies.analytics.trackEvent("sk_exception", strParam1 = "[AdManagerFullscreen][callClosedCallback]", strParam2 = e.message)
        }
    }

    /**
     * Loads the type again: at once, or a second after a show of an ad from another source than
     * the waterfall, or ten seconds after a waterfall that failed.
     */
    fun reloadAd(force: Boolean, immediate: Boolean, type: AdType = AdType.Interstitial) {
        dependencies.adScope.launch {
            if (!immediate) delay(if (force) 1.seconds else 10.seconds)
            cacheFor(type).load()
        }
    }

    /**
     * The impression as Firebase's ad_impression event, unless runtime.disable_firebase_ad_impression.
     */
    fun onAdDisplayed(format: String, adUnitId: String, networkName: String, placement: String?, revenue: Double) {
        if (FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_firebase_ad_impression)) return
        val params = Bundle().apply {
            putString("ad_source", networkName)
            putString("ad_format", format)
            putString("ad_unit_name", adUnitId)
            placement?.let { putString("placement", it) }
            putDouble("value", revenue)
            putString("currency", "USD")
        }
        AppServices.firebaseAnalytics.firebaseAnalytics.logEvent("ad_impression", params)
    }

    /**
     * The time of a show as the game's onAdShown gets it.
     */
    fun shownTime(): String = AppServices.currentDateTime.getValue()

    private fun cacheFor(type: AdType) = when (type) {
        AdType.Interstitial -> interstitialCache
        AdType.Rewarded -> rewardedCache
    }

    private fun cache(type: AdType) = AdFullscreenLoadController(
        type,
        PreBidLoaderAdapter(type, dependencies),
        AdPostBiddingLoaderAdapter(type, dependencies),
        ExternalLoaderGroup(type, dependencies),
        FloorStore(),
        dependencies,
    )

    private fun <T> flow() = MutableSharedFlow<T>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
