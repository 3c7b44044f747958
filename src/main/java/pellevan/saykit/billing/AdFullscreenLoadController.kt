/*
 * Runs loading for one fullscreen ad type: a waterfall that walks the configured ad units and,
 * inside each unit, its floors, alongside pre-bid, post-bid and lite loaders whose events are
 * merged into one stream. load() resets the waterfall cursor and calls loadNext(), which launches
 * one request; the result comes back through onAdLoaded or onAdLoadFailure, which advance the
 * cursor, schedule a retry, or end the pass by emitting on errorFlow. Each loaded ad is passed to
 * loadExternalLoaders so post-bidding can try to beat it. selectAdToShow and hasAvailableAd read
 * every loaded ad and apply impression rules, revenue ties and double-show settings.
 */
package pellevan.saykit.billing

import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.FlagHelper

class AdFullscreenLoadController(
    private val adType: AdType,
    private val preBidding: PreBidLoaderAdapter,
    private val postBidding: AdPostBiddingLoaderAdapter,
    private val externalLoaders: ExternalLoaderGroup,
    val loadState: FloorStore,
    private val services: ActivityComponent,
) : ActivityComponent by services {

    /**
     * Set once by initIfNeeded and never cleared here, so the pre-, post- and lite loaders and
     * their event forwarding are set up only once per controller.
     */
    private var initialized = false
    /**
     * True while a waterfall request is outstanding; load() returns early while it is set, and
     * every path that ends the waterfall clears it.
     */
    private var loadInProgress = false
    var externalLoadingDisabled: Boolean = false
    private var externalLoadJob: Job? = null
    /**
     * The waterfall cursor: the ad unit index into adUnits together with currentFloorIndex into
     * that unit's floors. Both are reset by load() and advanced by loadNext and the failure
     * handlers.
     */
    private var currentAdUnitIndex = 0
    private var payload: String? = null
    private var currentFloorIndex = 0
    /**
     * The code of the last temporary error, kept so repeated temporary failures with the same code
     * emit on errorFlow only once.
     */
    private var lastErrorCode: Int? = null
    private var retryJob: Job? = null
    private var bidJob: Job? = null
    /**
     * Only incremented by selectDoubleShow, so the doubleShow maxCount caps double shows across
     * the controller's whole lifetime.
     */
    private var shownCount = 0
    private var firstLoad = true
    private var loadStartTime = Duration.ZERO
    private var adUnits: List<AdUnitConfig> = emptyList()
    /**
     * Doubles after each temporary failure to set the next backoff delay. It is reset to 1 on
     * success, on a fatal error and when moving on through onLoadFailed.
     */
    private var retryFactor = 1
    /**
     * Waterfall loaders keyed by ad unit id. launchLoaders skips ids already present, so each id
     * keeps the first loader created for it.
     */
    private val loaders: ConcurrentHashMap<String, AdLoader> = ConcurrentHashMap()
    /**
     * With no replay and DROP_OLDEST, tryEmit always succeeds: collectors that subscribe late miss
     * earlier failures, and a slow collector loses the oldest of more than eight buffered ones.
     */
    private val _errorFlow = MutableSharedFlow<LoadFailed>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val errorFlow: SharedFlow<LoadFailed> = _errorFlow.asSharedFlow()

    /**
     * The events of every loader of this ad type (waterfall, pre-, post-bid and lite).
     */
    private val _adEvents = MutableSharedFlow<AdEvent2>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val adEvents: SharedFlow<AdEvent2> = _adEvents.asSharedFlow()

    /**
     * Emitted each time loadNext starts a waterfall request; initIfNeeded passes it to
     * externalLoaders.observeLoads.
     */
    private val loadNextSignal = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Builds the request from the current cursor and the unit's config, waits for the loader, and
     * sends the result into the same success and failure handlers that drive the waterfall.
     */
    private suspend fun loadAd(loader: AdLoader, floor: Float?, unit: AdUnitConfig) {
        // The floor index is only reported when a floor is requested.
        val floorIndex = if (floor != null) currentFloorIndex else null
        val request = LoadOptions(
            adUnitType = currentAdUnitType(),
            requestedAt = loadStartTime,
            floor = floor,
            floorIndex = floorIndex,
            payload = payload,
            bidding = unit.bidding,
            params = unit.params,
        )
        when (val result = loader.load(request)) {
            is LoadSuccess -> onAdLoaded(result.adInfo)
            is LoadFailure -> onAdLoadFailure(loader.adUnitId, result.error)
        }
    }

    /**
     * Starts a waterfall pass unless an early-exit rule or an in-progress pass stops it. Before
     * that it may hand the best loaded ad to post-bidding.
     */
    suspend fun load() {
        logger.debug("[AdFullscreenLoadController][$adType][load]")

        // The pre-bid wait runs on the first load only. It may suspend for up to a minute.
        if (firstLoad) {
            firstLoad = false
            tryPreBiddingLoad()
        }

        val loadedAds = getLoadedAds()

        // Only ads from units that have floors (ReadyAdType) count here; ads from units without
        // floors are DefaultAdUnitType.
        val hasLoadedAds = loadedAds.any { it.adUnitType is ReadyAdType }

        // The post-bid mode id picks a MediationType; an unknown or missing mode falls back to
        // Default.
        val mode = postBidding.config?.mode
        val mediationType = MediationType.entries.firstOrNull { mode != null && it.id == mode }
            ?: MediationType.Default

        // Post-bidding is tried in Default mode, or when a floor ad is already loaded and the
        // fetch type is not ReloadAll. For example, with mode Always, a floor ad loaded and
        // DoNotReload, tryLoadBest runs here and again in the early exit below.
        if (
            mediationType == MediationType.Default ||
            hasLoadedAds && getFetchType() != FetchType.ReloadAll
        ) {
            tryLoadBest()
        }

        // DoNotReload stops on any loaded waterfall ad, UpgradeDefaultToFloor stops only once a
        // floor ad is loaded, and ReloadAll never stops early.
        val earlyExit = when (getFetchType()) {
            FetchType.DoNotReload -> loadedAds.isNotEmpty()
            FetchType.UpgradeDefaultToFloor -> loadedAds.any { it.adUnitType is ReadyAdType }
            FetchType.ReloadAll -> false
        }

        if (earlyExit) {
            logger.debug("[AdFullscreenLoadController][$adType][load] Skip: Early exit condition met. FetchType: ${getFetchType()}, loadedAds: $loadedAds")

            tryLoadBest()
            return
        }

        if (loadInProgress) {
            val message = "[AdFullscreenLoadController][$adType][load] skip loading, already in progress"
            logger.warning(message)
            analytics.trackEvent("sk_warning", strParam1 = message)
            return
        }

        // The config is read again on every pass, so ad units or payload changed since init apply
        // here; launchLoaders creates loaders only for unit ids that are new.
        val currentConfig = AdConfigHolder.current().forAdType(adType)

        adUnits = currentConfig.adUnits ?: emptyList()
        payload = currentConfig.payload
        launchLoaders(currentConfig, adUnits)

        currentAdUnitIndex = 0
        currentFloorIndex = 0
        loadStartTime = currentDuration.value

        // Cancels a pending backoff retry so it cannot call loadNext on the cursor that was just
        // reset.
        retryJob?.cancel()

        retryFactor = 1
        lastErrorCode = null

        loadNext()
    }

    /**
     * Picks the best loaded waterfall ad by AdInfo.comparator and starts post-bidding against it.
     * Outside Always mode, only ads from units without floors are eligible.
     */
    private fun tryLoadBest() {
        val mode = postBidding.config?.mode
        val mediationType = MediationType.entries.firstOrNull { mode != null && it.id == mode }
            ?: MediationType.Default
        val best = getLoadedAds()
            .filter { mediationType == MediationType.Always || it.adUnitType is DefaultAdUnitType }
            .maxWithOrNull(AdInfo.comparator)

        if (best != null) {
            loadExternalLoaders(best)
        }
    }

    /**
     * Runs the pre-bid load in adScope and waits at most 60 000 ms. On timeout, or when the result
     * is null, it cancels the job, waits for it to finish, and returns.
     */
    suspend fun tryPreBiddingLoad() {
        logger.debug("[AdFullscreenLoadController][$adType][tryPreBiddingLoad]")

        val prebidResult = adScope.async { preBidding.loadAd() }
        val prebidAdInfo = withTimeoutOrNull(60_000) { prebidResult.await() }
            ?: return prebidResult.cancelAndJoin()
        logger.debug("[AdFullscreenLoadController][$adType][tryPreBiddingLoad] loaded=$prebidAdInfo")
    }

    /**
     * Returns without marking itself initialized when there are no ad units and no pre-bid loader,
     * so a later call with a fuller config can still initialize.
     */
    suspend fun initIfNeeded(currentConfig: AdFullscreenConfig) {
        logger.debug("[AdFullscreenLoadController][$adType][initIfNeeded] config=$currentConfig")

        val adUnits = AdConfigHolder.current().forAdType(adType).adUnits ?: emptyList()

        if (adUnits.isEmpty() && currentConfig.preBiddingLoader == null) return
        if (initialized) return
        initialized = true

        // startedAt is the fallback start time for safe-skip timeouts when this ad type has no
        // display history.
        loadState.startedAt = currentDuration.value

        launchLoaders(currentConfig, adUnits)
        preBidding.initIfNeeded(currentConfig.preBiddingLoader)
        adScope.launch { preBidding.adEvents.collect { _adEvents.emit(it) } }
        postBidding.initIfNeeded(currentConfig.postBiddingLoader)
        adScope.launch { postBidding.sharedEvents.collect { _adEvents.emit(it) } }
        externalLoaders.init(currentConfig.liteLoader)
        adScope.launch { externalLoaders.observeLoads(loadNextSignal) }
        adScope.launch { externalLoaders.events.collect { _adEvents.emit(it) } }
    }

    /**
     * Creates, initializes and subscribes a loader for each unit id that is not yet in the map.
     * Initialization is awaited one unit at a time, in config order.
     */
    private suspend fun launchLoaders(
        currentConfig: AdFullscreenConfig,
        adUnits: List<AdUnitConfig>,
    ) {
        for (unit in adUnits) {
            val adUnitId = unit.adUnitId
            if (loaders.containsKey(adUnitId)) continue
            val loader = mediationAdapterProvider.forNetwork(unit.id).create(adType, adUnitId)
            loader.initialize()
            adScope.launch { loader.events.collect { _adEvents.emit(it) } }
            // A loader enters the map only after its initialization has completed.
            loaders[adUnitId] = loader
        }
    }

    /**
     * Tries the unit and floor at the cursor. It skips units that BidMatcher rules out, stops when
     * the unit's loader already has an ad or when nothing is left to upgrade, and otherwise
     * launches the request without waiting for it.
     */
    fun loadNext() {
        val unit = adUnits.getOrNull(currentAdUnitIndex)
        val loader = unit?.let { loaders[it.adUnitId] }

        // A missing unit or missing loader ends the pass quietly: no error is emitted on
        // errorFlow, and only the flag is cleared.
        if (unit == null || loader == null) {
            val message = "[AdFullscreenLoadController][$adType][loadNext] skip loading, loader was not found: ${unit?.adUnitId}"
            logger.warning(message)
            analytics.trackEvent("sk_warning", strParam1 = message)
            loadInProgress = false
            return
        }

        // When the loaded ads already satisfy this unit's mediations and skipTimes rules, the unit
        // is skipped. Reaching the last unit this way ends the pass with no error emitted.
        val adUnitByRules = BidMatcher.matches(unit.id, getAllLoadedAds(), unit.mediations, unit.skipTimes)

        if (adUnitByRules) {
            logger.debug("[AdFullscreenLoadController][$adType][loadNext] skip adUnit=${unit.adUnitId} by loaded ads")

            if (currentAdUnitIndex >= adUnits.size - 1) {
                loadInProgress = false
                return
            }

            currentAdUnitIndex += 1
            currentFloorIndex = 0

            loadNext()
            return
        }

        val loadedAd = loader.loadedAd
        if (loadedAd != null) {
            loadInProgress = false
            loadExternalLoaders(loadedAd)
            return
        }

        // A unit with no floors, or a floor index past the end, yields a null floor, which means a
        // request without a floor.
        val floor = unit.floors?.getOrNull(currentFloorIndex)
        // Without a floor there is nothing to upgrade once a default ad is loaded.
        if (floor == null && getLoadedAds().any { it.adUnitType is DefaultAdUnitType }) {
            loadInProgress = false
            tryLoadBest()
            return
        }

        loadInProgress = true
        logger.debug("[AdFullscreenLoadController][$adType][loadNext] currentFloor=$floor")
        loadNextSignal.tryEmit(Unit)
        // Runs in adScope, so loadNext returns at once and the cursor moves on only when
        // onAdLoaded or onAdLoadFailure is called.
        adScope.launch { loadAd(loader, floor, unit) }
    }

    /**
     * Routes the show to the loader family that owns the ad's unit type; waterfall ads go to their
     * loader only if it still reports ready.
     */
    suspend fun showAd(adInfo: AdInfo, reason: SelectReason, placement: String) {
        when (adInfo.adUnitType) {
            is PreBidAdUnitType -> preBidding.showAd(adInfo, placement, reason)
            is PostBidAdUnitType -> postBidding.showAd(adInfo, placement, reason)
            is LiteTier -> externalLoaders.show(adInfo, placement, reason)
            else -> {
                val loader = loaders[adInfo.ad.adUnitId]?.takeIf { it.isReady() } ?: run {
                    logger.warning("[AdFullscreenLoadController][$adType][show] No ready loader found. AdUnitId=${adInfo.ad.adUnitId}, Placement=$placement")
                    analytics.trackEvent("sk_error", strParam1 = "Can\u2019t find actual $adType loader for adUnit=${adInfo.ad.adUnitId}")
                    // A loader that is present but not ready is destroyed so it can drop its stale
                    // ad.
                    loaders[adInfo.ad.adUnitId]?.destroy()
                    return
                }
                val params = ShowRequest(placement, adInfo.floor, adInfo.floorIndex, reason)
                loader.show(params)
            }
        }
    }

    /**
     * Picks the best ad from firstNetworks and the best ad from a different unit in
     * secondNetworks, when the mode allows it for this kind of show and shownCount is under
     * maxCount. A null maxCount counts as 0, which disables double shows.
     */
    private fun selectDoubleShow(ads: ArrayList<AdInfo>, isRewardReplace: Boolean): AdSelection? {
        val config = externalLoaders.config?.doubleShow
        val selection = if (config != null) {
            val mode = DoubleShowMode.entries.firstOrNull { it.key == config.mode } ?: DoubleShowMode.Disabled
            val enabled = when (mode) {
                DoubleShowMode.Always -> true
                DoubleShowMode.RewardReplaceOnly -> isRewardReplace
                DoubleShowMode.RegularOnly -> !isRewardReplace
                DoubleShowMode.Disabled -> false
            }
            if (enabled && shownCount < (config.maxCount ?: 0)) {
                val firstNetworks = config.firstNetworks ?: emptyList()
                val first = ads
                    .filter { firstNetworks.contains(it.ad.networkName) }
                    .maxWithOrNull(AdInfo.comparator)
                val secondNetworks = config.secondNetworks ?: emptyList()
                val second = ads
                    .filter { it.ad.adUnitId != first?.ad?.adUnitId && secondNetworks.contains(it.ad.networkName) }
                    .maxWithOrNull(AdInfo.comparator)
                if (first != null && second != null) {
                    shownCount++
                    AdSelection(listOf(AdCandidate(first), AdCandidate(second)), SelectReason.Double)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        if (selection == null) return null

        // A double show is only worth it when it earns at least as much as the best remaining ad.
        val selectedRevenue = selection.candidates.sumOf { AdRevenueCalculator.revenue(it.adInfo.ad) }
        val selectedIds = selection.candidates.map { it.adInfo.ad.adUnitId }.toSet()
        val bestOther = ads
            .filter { !selectedIds.contains(it.ad.adUnitId) }
            .maxWithOrNull(AdInfo.comparator)
        val otherRevenue = bestOther?.ad?.let { AdRevenueCalculator.revenue(it) } ?: 0.0
        // Example: a pair earning 0.8 and 0.5 (1.3 together) beats a best remaining ad at 1.2;
        // against 1.4 the pair is dropped and null is returned.
        return if (selectedRevenue >= otherRevenue) selection else null
    }

    /**
     * Takes the first candidate, in the given order, whose skipTimes is 0 or already reached. If
     * none qualifies, it takes the first candidate whose safeSkipTimeout is at least 1 second and
     * has elapsed since the last display, and marks that one as not counting an impression.
     */
    private fun selectCandidate(candidates: List<AdCandidate>, reason: SelectReason): AdSelection? {
        val selected = candidates.firstOrNull { candidate ->
            val required = candidate.config?.skipTimes ?: 0
            required == 0 || (loadState.counts[candidate.adInfo.ad.adUnitId] ?: 0) >= required
        } ?: run {
            val lastShow = adsHistory.lastDisplayDuration(adType) ?: loadState.startedAt
            val elapsedSeconds = timeDiffer.getDiff(lastShow).inWholeSeconds
            candidates.firstOrNull { candidate ->
                val seconds = candidate.config?.safeSkipTimeout?.toLong()
                seconds != null && seconds in 1L..elapsedSeconds
            }?.copy(countImpression = false)
        } ?: return null

        var selectReason = reason
        // A tie in revenue with another unit means the order decided the pick, so the reason is
        // reported as Priority instead of HighestRevenue.
        if (selectReason == SelectReason.HighestRevenue) {
            val revenue = selected.revenue()
            selectReason = if (candidates.any {
                    it.adInfo.ad.adUnitId != selected.adInfo.ad.adUnitId && it.revenue() == revenue
                }
            ) {
                SelectReason.Priority
            } else {
                SelectReason.HighestRevenue
            }
        }
        return AdSelection(listOf(selected), selectReason)
    }

    /**
     * Returns null when nothing is loaded. Reward-replace shows skip impression rules; other shows
     * try units with impression type Always first, then a double show, then every candidate by
     * comparator.
     */
    fun selectAdToShow(isRewardReplace: Boolean, validateCache: Boolean): AdSelection? {
        logger.debug("[AdFullscreenLoadController][$adType][selectAdToShow] isRewardReplace=$isRewardReplace, validateCache=$validateCache")

        // Each loader drops an ad its SDK no longer holds (AdLoader.destroy) before the loaded ads
        // are gathered, so the selection below sees only ads that can still be shown.
        if (validateCache) {
            loaders.values.forEach { it.destroy() }
            postBidding.loaders.values.forEach { it.destroy() }
            preBidding.loaders.values.forEach { it.destroy() }
            externalLoaders.loaders.values.forEach { it.destroy() }
        }

        val canShowPreBid = preBidding.canLoad(isRewardReplace)
        val ads = getAllLoadedAds().filterTo(ArrayList()) {
            // Pre-bid ads are left out when pre-bidding may not show for this kind of show; all
            // other loaded ads stay in.
            !(it.adUnitType == PreBidAdUnitType && !canShowPreBid)
        }
        if (ads.isEmpty()) return null

        if (isRewardReplace) {
            // A single ad is returned with NothingElse before any double-show or revenue check.
            if (ads.size == 1) {
                return AdSelection(listOf(AdCandidate(ads.first())), SelectReason.NothingElse)
            }
            selectDoubleShow(ads, true)?.let { return it }
            val best = ads.maxWithOrNull(AdInfo.comparator)
                ?: return AdSelection(listOf(AdCandidate(ads.first())), SelectReason.NothingElse)
            val reason = if (ads.any {
                    it.ad.adUnitId != best.ad.adUnitId && AdRevenueCalculator.revenue(it.ad) == AdRevenueCalculator.revenue(best.ad)
                }
            ) {
                SelectReason.Priority
            } else {
                SelectReason.HighestRevenue
            }
            return AdSelection(listOf(AdCandidate(best)), reason)
        }

        // Each candidate carries its per-unit rules, which may be null; selectCandidate treats a
        // null rule as skipTimes 0.
        val candidates = ads.map { AdCandidate(it, AdConfigHolder.current().rulesFor(it.ad, adType)) }
        if (candidates.size == 1) {
            return selectCandidate(candidates, SelectReason.NothingElse)
        }

        val alwaysCandidates = candidates.filter { it.config?.impressionType == NetworkImpressionType.Always }
        if (alwaysCandidates.isNotEmpty()) {
            selectCandidate(
                alwaysCandidates.sortedWith(compareByDescending { it.revenue() }),
                SelectReason.HighestRevenue,
            )?.let { return it }
        }

        selectDoubleShow(ads, false)?.let { return it }

        // The comparator is reversed so the highest-ranked candidate comes first for
        // selectCandidate's first-match search.
        return selectCandidate(candidates.sortedWith(AdCandidate.comparator.reversed()), SelectReason.HighestRevenue)
    }

    /**
     * Moves the cursor to the next floor, then to the next unit. When both run out, it ends the
     * pass and emits a failure flagged true. Retryable errors are also reported as a no-fill event
     * unless the runtime flag disables it.
     */
    private fun onLoadFailed(adUnitId: String?, error: ErrorInfo) {
        if (error.isRetryable) {
            if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_no_fill_events)) {
                val adUnitType = currentAdUnitType()
                val floor = adUnits.getOrNull(currentAdUnitIndex)?.floors?.getOrNull(currentFloorIndex)
                val payload = payload
                val extra = JsonObject()
                if (adUnitId != null) {
                    extra.addProperty("ad_unit_id", adUnitId)
                }
                val typeName = adUnitType.typeName
                if (typeName != null) {
                    extra.addProperty("ad_unit_type", typeName)
                }
                if (floor != null) {
                    extra.addProperty("floor", floor)
                }
                if (payload != null) {
                    extra.addProperty("payload", payload)
                }
                analytics.trackEvent(
                    adType.key + "_no_fill",
                    param1 = currentFloorIndex.toLong(),
                    strParam1 = error.code.toString(),
                    strParam2 = extra.toString(),
                )
            }
        }

        retryFactor = 1
        lastErrorCode = null

        val floors = adUnits.getOrNull(currentAdUnitIndex)?.floors
        // Example: with floors [5, 3, 1] at index 1, index becomes 2 and floor 1 is tried; at
        // index 2 the next unit starts from floor index 0.
        if (floors != null && currentFloorIndex < floors.size - 1) {
            currentFloorIndex += 1
            loadNext()
            return
        }

        if (currentAdUnitIndex < adUnits.size - 1) {
            currentAdUnitIndex += 1
            currentFloorIndex = 0
            loadNext()
            return
        }

        loadInProgress = false
        currentAdUnitIndex = 0
        _errorFlow.tryEmit(LoadFailed(error, timeDiffer.getDiff(loadStartTime), true))
    }

    /**
     * The order of checks matters: the runtime flag skips classification entirely, retryable
     * errors advance the waterfall, temporary errors retry the same unit and floor after a delay,
     * fatal errors skip the unit's remaining floors, and anything else is tracked and then
     * advances.
     */
    fun onAdLoadFailure(adUnitId: String?, error: ErrorInfo) {
        val floor = adUnits.getOrNull(currentAdUnitIndex)?.floors?.getOrNull(currentFloorIndex)
        logger.warning("[AdFullscreenLoadController][$adType][onAdLoadFailure] adId=$adUnitId, floor=$floor, error=${error.message}")

        if (FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_ad_unit_error_check)) {
            onLoadFailed(adUnitId, error)
            return
        }

        if (error.isRetryable) {
            onLoadFailed(adUnitId, error)
            return
        }

        if (error.isTemporary) {
            val code = error.code
            if (code != lastErrorCode) {
                _errorFlow.tryEmit(LoadFailed(error, timeDiffer.getDiff(loadStartTime), false))
            }
            lastErrorCode = error.code

            // Backoff grows with every retry until it reaches ten seconds.
            val retryDelay = min((retryFactor - 1) * 0.5 / 2, 10.0)
            if (retryDelay < 10.0) {
                retryFactor *= 2
            }

            // Only one retry is pending at a time; a newer temporary failure replaces the earlier
            // timer.
            retryJob?.cancel()
            retryJob = adScope.launch {
                delay(retryDelay.seconds)
                loadNext()
            }
            return
        }

        if (error.isFatal) {
            retryFactor = 1
            lastErrorCode = null
            analytics.trackEvent("sk_exception", strParam1 = "wrong ad unit")

            if (currentAdUnitIndex < adUnits.size - 1) {
                currentAdUnitIndex += 1
                currentFloorIndex = 0
                loadNext()
                return
            }

            loadInProgress = false
            currentAdUnitIndex = 0
            _errorFlow.tryEmit(LoadFailed(error, timeDiffer.getDiff(loadStartTime), true))
            return
        }

        analytics.trackEvent("sk_exception", strParam1 = error.message)
        onLoadFailed(adUnitId, error)
    }

    /**
     * A success ends the pass without resetting the cursor, clears the backoff state, and offers
     * the new ad to post-bidding.
     */
    fun onAdLoaded(adInfo: AdInfo) {
        logger.debug("[AdFullscreenLoadController][$adType][onAdLoaded] adInfo=$adInfo")

        loadInProgress = false
        preBidding.fallbackAllowed = true
        retryFactor = 1
        lastErrorCode = null
        loadExternalLoaders(adInfo)
    }

    /**
     * Covers waterfall loaders only; getAllLoadedAds adds pre-bid, post-bid and lite ads on top.
     */
    fun getLoadedAds(): ArrayList<AdInfo> {
        return ArrayList<AdInfo>().apply {
            loaders.values.forEach { loader ->
                loader.loadedAd?.let { add(it) }
            }
        }
    }

    fun getAllLoadedAds(): List<AdInfo> {
        return buildList {
            addAll(getLoadedAds())
            preBidding.loaders.values.forEach { loader ->
                loader.loadedAd?.let { add(it) }
            }
            postBidding.loaders.values.forEach { loader ->
                loader.loadedAd?.let { add(it) }
            }
            addAll(externalLoaders.loadedAds)
        }
    }

    /**
     * Numbers the current unit among units of its own kind that come before it. Example: for units
     * [A with floors, B without, C with floors], index 2 gives ReadyAdType(1) and index 1 gives
     * DefaultAdUnitType(0); a single unit is always DefaultAdUnitType().
     */
    private fun currentAdUnitType(): AdUnitType {
        if (adUnits.size == 1) {
            return DefaultAdUnitType()
        }
        var defaultCount = 0
        var floorCount = 0
        for (index in 0 until currentAdUnitIndex) {
            val floors = adUnits.getOrNull(index)?.floors
            if (floors != null && floors.isNotEmpty()) {
                floorCount++
            } else {
                defaultCount++
            }
        }
        val floors = adUnits.getOrNull(currentAdUnitIndex)?.floors
        if (floors != null && floors.isNotEmpty()) {
            return ReadyAdType(floorCount)
        }
        return DefaultAdUnitType(defaultCount)
    }

    fun getFetchType(): FetchType {
        val value = RemoteConfigManager.config.ads_settings.fullscreen_fetch_type
        // An unknown or missing remote value falls back to UpgradeDefaultToFloor.
        return FetchType.values().firstOrNull { it.value == value } ?: FetchType.UpgradeDefaultToFloor
    }

    /**
     * Applies the same skipTimes and safeSkipTimeout rules as selectCandidate without building a
     * selection, so true here means a non-reward selection can succeed on those rules.
     */
    fun hasAvailableAd(): Boolean {
        if (!hasAnyLoadedAd()) return false
        val ads = getAllLoadedAds()
        if (ads.isEmpty()) return false
        for (adInfo in ads) {
            val requiredImpressions = AdConfigHolder.current()
                .rulesFor(adInfo.ad, adType)?.skipTimes ?: 0
            if (requiredImpressions == 0) return true
            val impressionCount = loadState.counts[adInfo.ad.adUnitId] ?: 0
            if (impressionCount >= requiredImpressions) return true
        }
        val lastShow = adsHistory.lastDisplayDuration(adType) ?: loadState.startedAt
        val elapsedSeconds = timeDiffer.getDiff(lastShow).inWholeSeconds
        return ads.any { adInfo ->
            val seconds = AdConfigHolder.current()
                .rulesFor(adInfo.ad, adType)?.safeSkipTimeout?.toLong()
            seconds != null && seconds in 1L..elapsedSeconds
        }
    }

    fun hasAnyLoadedAd(): Boolean {
        if (loaders.values.any { it.isReady() }) return true
        if (postBidding.loaders.values.any { it.isReady() }) return true
        if (externalLoaders.loaders.values.any { it.isReady() }) return true
        // Pre-bid loaders count only when pre-bidding may show a regular ad, which matches the
        // filter in selectAdToShow.
        return preBidding.loaders.values.any { it.isReady() } && preBidding.canLoad(false)
    }

    /**
     * Cancels any earlier post-bid attempt so only the newest source ad is checked; post-bidding
     * loads only if canLoadAd accepts it against every loaded ad.
     */
    private fun loadExternalLoaders(postBidAdSource: AdInfo) {
        if (externalLoadingDisabled) return

        logger.debug("[AdFullscreenLoadController][$adType][loadExternalLoaders] postBidAdSource=$postBidAdSource")

        externalLoadJob?.cancel()
        externalLoadJob = adScope.launch {
            if (postBidding.canLoadAd(getAllLoadedAds(), postBidAdSource, false)) {
                postBidding.loadAd(postBidAdSource, false)
            }
        }
    }
}
