/*
 * Loads up to two banner or native ads, one through a primary loader and one through an optional
 * secondary loader, and holds each until the ad unit shown is cleared. initIfNeeded must run
 * first: it picks ad unit ids from the list, builds loaders through BannerLoaderFactory and
 * enables each slot. reload then launches a job in scope that repeats loadCycle with growing
 * delays until the primary slot holds an ad. The primary path tries one floor derived from
 * baseFloor and its coefficient, with one floorless retry. The secondary path either loads once
 * without a floor or walks the configured floor list. Fetch, error and loaded events go out on
 * eventFlow.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken
import kotlin.math.min
import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.billing.AdController2 as AdController
import pellevan.saykit.billing.BannerLoadOutcome.LoadFailed as LoadFailure
import pellevan.saykit.billing.BannerLoadOutcome.Loaded as LoadSuccess
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.FlagHelper.isEnabled

/**
 * Members used here but not declared, such as logger, session, scope, remoteConfig and timeDiffer,
 * resolve through the BannerServices delegation to core or through EventTag.
 */
internal class AdBannerLoadController(
    private val baseType: AdType,
    private val biddingType: AdType,
    private val core: BannerServices,
) : BannerServices by core, EventTag {

    /**
     * Created with no replay and no extra buffer, so emit suspends until every current subscriber
     * takes the event, and events sent while no one collects are dropped.
     */
    val eventFlow = MutableSharedFlow<AdEvent>()

    /**
     * Guards only the two banner slots, through the loadedBanner and pendingBanner accessors; the
     * other fields are read and written without it.
     */
    private val lock = Any()

    // Set once the primary loader is initialized; loading is skipped until then.
    private var loadRequested = false
    // Controls loading of additional banner using secondary flow. If this flag is false, calls to the mediation library are skipped.
    private var secondaryPending = false
    // Banner loaded by the primary loader.
    private var primaryBanner: AdController? = null
    // Set while a load cycle is running.
    private var loadInProgress = false
    // If secondary flow is enabled, then this is the holder for the additionally loaded banner.
    private var secondaryBanner: AdController? = null
    /**
     * Bid passed to every primary load; initIfNeeded sets it to null.
     */
    private var loadedBannerAmazonBidResult: AmazonBid? = null
    /**
     * Makes initIfNeeded run its body at most once, including when that body returns early.
     */
    private var initialized = false
    /**
     * The job started by reload; each reload cancels the previous one before launching a new one.
     */
    private var loadJob: Job? = null
    /**
     * Floor base given by reload; a retryable primary failure clears it, so later cycles load
     * without a floor until reload passes a new one.
     */
    private var baseFloor: Float? = null
    /**
     * Multiplier for baseFloor; a null value counts as 1.
     */
    private var floorCoefficient: Float? = null
    /**
     * Primary loader; while null, loadBaseBanner returns null at once.
     */
    private var primaryRequest: BannerLoader? = null
    /**
     * Secondary loader, set only when initIfNeeded receives more than one ad unit id.
     */
    private var secondaryRequest: BannerLoader? = null

    var loadedBanner: AdController?
        get() = synchronized(lock) { primaryBanner }
        set(value) = synchronized(lock) {
            primaryBanner = value
        }

    var pendingBanner: AdController?
        get() = synchronized(lock) { secondaryBanner }
        set(value) = synchronized(lock) {
            secondaryBanner = value
        }

    /**
     * Fills each empty, enabled slot once, primary first, so the secondary load knows whether a
     * primary ad exists. Returns true only when the primary slot holds an ad, so retryWithBackoff
     * keeps cycling while it is empty, even if the secondary slot is filled.
     */
    suspend fun loadCycle() : Boolean {
        loadInProgress = true

        if (loadRequested && loadedBanner == null) {
            // Taken before the load so the loaded event's duration covers the whole attempt,
            // including any floorless retry.
            val currentDuration = currentDuration.value
            loadedBanner = loadBaseBanner()?.also {
                trackLoadEvent(currentDuration, it, pendingBanner != null)
            }
        }
        if (secondaryPending && pendingBanner == null) {
            val currentDuration = currentDuration.value
            // Passing true sends the secondary load down the floor-list path; false makes it one
            // floorless load.
            pendingBanner = loadBiddingBanner(loadedBanner != null)?.also {
                trackLoadEvent(currentDuration, it, loadedBanner != null)
            }
        }

        // Cleared only after both loads finish; reload and awaitCycle read this flag.
        loadInProgress = false
        return loadedBanner != null
    }

    private suspend fun loadBaseBanner(): AdController? {
        val loader = primaryRequest ?: return null
        val adUnitId = loader.adUnitId

        // Example: baseFloor 0.5 and coefficient 1.2 give about 600; a null coefficient gives 500;
        // a null baseFloor gives null, meaning no floor.
        val secondaryFloor = baseFloor?.times(floorCoefficient ?: 1.0f)?.times(1000)
        // One request id is used for the first attempt and the retry. It is null unless the remote
        // flag is enabled.
        val adId = if (!isEnabled(remoteConfig.config.runtime.banner_imp_cd_id)) null else idGenerator.generate(16)

        val startedAt = currentDuration.value

        trackFetchEvent(adUnitId, baseType, secondaryFloor, fcp = floorCoefficient)

        val baseResult = loader.load(secondaryFloor, loadedBannerAmazonBidResult, adId)
        logger.debug("[AdBannerLoadController][loadBaseBanner][$baseType] load result=$baseResult")
        when (baseResult) {
            is LoadSuccess -> {
                // On success the ad is tagged with the floor and coefficient used and a null floor
                // index.
                return baseResult.ad.apply {
                    setFloor(secondaryFloor)
                    setFloorIndex(null)
                    setFloorCoefficient(floorCoefficient)
                    setRequestId(adId)
                }
            }
            is LoadFailure -> {
                val diff = timeDiffer.getDiff(startedAt)
                trackLoadErrorEvent(baseResult.error, diff, adUnitId, baseType, secondaryFloor, fcp = floorCoefficient)
                // Retries only when the error is retryable and a floor was set. Clearing both
                // fields also drops the floor for later cycles.
                if (baseResult.error.isRetryable && baseFloor != null) {
                    // Retry once without baseFloor
                    baseFloor = null
                    floorCoefficient = null
                    val retryStartedAt = currentDuration.value

                    trackFetchEvent(adUnitId, baseType)
                    val alternativeResult = loader.load(null, loadedBannerAmazonBidResult, adId)

                    logger.debug("[AdBannerLoadController][loadBaseBanner][$baseType] load result=$alternativeResult")
                    when (alternativeResult) {
                        is LoadSuccess -> {
                            // Only the request id is set here, so floor fields stay as the loader
                            // left them.
                            return alternativeResult.ad.apply {
                                setRequestId(adId)
                            }
                        }
                        is LoadFailure -> {
                            trackLoadErrorEvent(
                                alternativeResult.error,
                                timeDiffer.getDiff(retryStartedAt),
                                adUnitId,
                                baseType,
                            )
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the first ad loaded, or null when the loader is missing, the floor list is null, or
     * every attempt fails.
     */
    private suspend fun loadBiddingBanner(shouldLoadBanner: Boolean): AdController? {
        val loader = secondaryRequest ?: return null

        val adUnitId = loader.adUnitId
        val adId = if (!isEnabled(remoteConfig.config.runtime.banner_imp_cd_id)) null else idGenerator.generate(16)

        // With no primary ad, one floorless load is made.
        if (!shouldLoadBanner) {
            val secondaryDuration = currentDuration.value

            trackFetchEvent(adUnitId, biddingType)

            val res = loader.load(null, null, adId)

            logger.debug("[AdBannerLoadController][loadBiddingBanner][$biddingType] load result=$res")
            when (res) {
                is LoadSuccess -> {
                    return res.ad.apply {
                        setRequestId(adId)
                    }
                }
                is LoadFailure -> {
                    val diff = timeDiffer.getDiff(secondaryDuration)
                    trackLoadErrorEvent(res.error, diff, adUnitId, biddingType)
                }
            }
        }
        else {
            // Native bidding uses the native floor list. A null list returns before any fetch
            // event. An empty list runs no attempts.
            val floors = (if (biddingType == AdType.NativeBidding) {
                session.config.banner.nativeFloors
            } else {
                session.config.banner.floors
            }) ?: return null
            // Tries floors in list order and stops at the first success. For floors [3.0, 1.5,
            // 0.5], a failure at 3.0 and a success at 1.5 return an ad with floor 1.5 and index 1.
            // Each attempt emits its own fetch and, on failure, error event, all sharing one
            // request id.
            floors.forEachIndexed { index, d ->
                val secondaryFloor = d.toFloat()

                val secondaryDuration = currentDuration.value

                trackFetchEvent(adUnitId, biddingType, secondaryFloor, index)

                val secondaryResult = loader.load(secondaryFloor, null, adId)

                logger.debug("[AdBannerLoadController][loadBiddingBanner][$biddingType] load result=$secondaryResult")
                when (secondaryResult) {
                    is LoadSuccess -> {
                        return secondaryResult.ad.apply {
                            setFloor(secondaryFloor)
                            setFloorIndex(index)
                            setFloorCoefficient(null)
                            setRequestId(adId)
                        }
                    }
                    is LoadFailure -> {
                        trackLoadErrorEvent(
                            secondaryResult.error,
                            timeDiffer.getDiff(secondaryDuration),
                            adUnitId,
                            biddingType,
                            secondaryFloor,
                            index,
                        )
                    }
                }
            }
        }
        return null
    }

    /**
     * Waits for the load cycle that runs now, if one does.
     */
    suspend fun awaitCycle() {
        // Polls every 100 ms and returns at once when no cycle is running.
        while (loadInProgress) delay(100)
    }

    fun primaryAd(): AdController? = loadedBanner

    fun secondaryAd(): AdController? = pendingBanner

    /**
     * Does nothing before initIfNeeded enables the primary slot, during a cycle, or when both
     * slots are full.
     */
    fun reload(baseFloor: Float?, floorCoefficient: Float?) {
        logger.debug("[AdBannerLoadController][loadIfNeeded][${baseType.value}] baseFloor=$baseFloor, floorCoefficient=$floorCoefficient")
        if (!loadRequested) return
        if (loadInProgress) {
            logger.debug("[AdBannerLoadController][loadIfNeeded][${baseType.value}] Skip: load already in progress")
            return
        }
        if (loadedBanner != null && pendingBanner != null) {
            logger.debug("[AdBannerLoadController][loadIfNeeded][${baseType.value}] Skip: ad already loaded")
            return
        }
        // A null baseFloor keeps the stored floor and coefficient. A non-null one replaces both,
        // even with a null coefficient.
        if (baseFloor != null) {
            this.baseFloor = baseFloor
            this.floorCoefficient = floorCoefficient
        }
        // Cancelling stops an earlier retry loop, which may be sleeping in its backoff delay, so
        // only one loop runs.
        loadJob?.cancel()
        loadJob = scope.launch {
            retryWithBackoff { loadCycle() }
        }
    }

    /**
     * Clears each slot whose ad unit id matches, so both clear when they share the id. The next
     * reload can then fill the emptied slot.
     */
    fun setShownAdUnitId(adId: String) {
        logger.debug("[AdBannerLoadController][clearLoadedBanner] adId=$adId")
        if (loadedBanner?.ad?.adUnitId == adId) {
            logger.debug("[AdBannerLoadController][clearLoadedBanner] Cleared $baseType")
            loadedBanner = null
        }
        if (pendingBanner?.ad?.adUnitId == adId) {
            logger.debug("[AdBannerLoadController][clearLoadedBanner] Cleared $biddingType")
            pendingBanner = null
        }
    }

    suspend fun initIfNeeded(adIds: List<String>?, amazonAdId: String?) {
        if (initialized) return
        initialized = true
        logger.debug("[AdBannerLoadController][initIfNeeded] adIds=$adIds, amazonAdId=$amazonAdId")

        val mediationType = session.config.banner.mediation
        // initialized is already true here, so a later call with valid ids will not set up
        // loaders.
        if (adIds.isNullOrEmpty() || mediationType == null) {
            return
        }
        // Only the first and last ids are used, so more than two are reported as an error.
        if (adIds.count() > 2) {
            analytics.sendError("sk_error", AppServices.gson.toJsonTree(adIds, object : TypeToken<List<String?>?>(){}.type).toString(), baseType.value)
        }
        // With two or more ids a secondary loader is built, so a missing floor list is reported.
        if (adIds.count() > 1) {
            val floors = if (biddingType == AdType.NativeBidding) {
                session.config.banner.nativeFloors
            } else {
                session.config.banner.floors
            }
            if (floors.isNullOrEmpty()) {
                analytics.sendError("sk_error", "floor list is empty", baseType.value)
            }
        }

        // Example: ["a","b"] gives primary "b" and secondary "a"; ["a"] gives primary "a" and no
        // secondary; ["a","b","c"] gives primary "c" and secondary "a".
        val primaryAdId = if (adIds.count() > 1) adIds.lastOrNull() else adIds.firstOrNull()
        val secondaryAdId = if (adIds.count() > 1) adIds.firstOrNull() else null
        val factory = BannerLoaderFactory(mediationType, core)
        if (primaryAdId == null) {
            logger.warning("[AdBannerLoadController][initIfNeeded] baseUnitId = null")
            return
        }

        // The primary loader is native when baseType is native. The secondary uses the same check
        // on baseType but is created with biddingType.
        val loader = if (baseType == AdType.NativeBase || baseType == AdType.NativeBidding) {
            factory.createNativeLoader(primaryAdId, baseType)
        } else {
            factory.createBannerLoader(primaryAdId, baseType)
        }
        // Enables the primary slot for reload and loadCycle.
        loadRequested = true
        loader.init()
        primaryRequest = loader
        if (secondaryAdId != null) {
            val secondaryLoader = if (baseType == AdType.NativeBase || baseType == AdType.NativeBidding) {
                factory.createNativeLoader(secondaryAdId, biddingType)
            } else {
                factory.createBannerLoader(secondaryAdId, biddingType)
            }
            // Enables the secondary slot for loadCycle.
            secondaryPending = true
            secondaryLoader.init()
            secondaryRequest = secondaryLoader
        }
        // No Amazon bidder is here, so primary loads pass no bid, as secondary loads always do.
        loadedBannerAmazonBidResult = null
    }

    // Repeats the action with exponential backoff (capped at 16 seconds) until it succeeds.
    private suspend fun retryWithBackoff(action: suspend () -> Boolean) {
        // The exponent grows by one per failure up to MAX_BANNER_RELOAD_RETRY, so the delays are
        // 2, 4, 8, 16, 16 and so on seconds. The loop ends only on success or when the job is
        // cancelled during a delay.
        var retry = 0
        var result = action()
        while (!result) {
            retry = min(MAX_BANNER_RELOAD_RETRY, retry + 1)
            val delaySec = 2.0.pow(retry.toDouble()).toInt()
            delay(delaySec.seconds)
            result = action()
        }
    }

    /**
     * Emits one fetch event per load attempt. It can suspend the load until subscribers take the
     * event.
     */
    private suspend fun trackFetchEvent(
        adUnitId: String?,
        type: AdType?,
        floor: Float? = null,
        fi: Int? = null,
        fcp: Float? = null
    ) {
        logger.debug("[AdBannerLoadController][trackFetchEvent] adUnitId=$adUnitId, type=$type, floor=$floor, floorIndex=$fi, floorCoefficient=$fcp")
        eventFlow.emit(
            FetchEvent(
                adUnitId = adUnitId,
                adType = type,
                floor = floor,
                floorIndex = fi,
                floorCoefficient = fcp,
            ),
        )
    }

    /**
     * Emits the failure with the time since that attempt began; the floor fields are null for
     * floorless attempts.
     */
    private suspend fun trackLoadErrorEvent(
        error: ErrorInfo,
        duration: Duration,
        adUnitId: String?,
        type: AdType?,
        floor: Float? = null,
        fi: Int? = null,
        fcp: Float? = null
    ) {
        logger.debug("[AdBannerLoadController][trackLoadErrorEvent] error=$error, duration=$duration, adUnitId=$adUnitId, type=$type, floor=$floor, floorIndex=$fi, floorCoefficient=$fcp")
        eventFlow.emit(
            LoadErrorEvent(
                error = error,
                duration = duration,
                adUnitId = adUnitId,
                adType = type,
                floor = floor,
                floorIndex = fi,
                floorCoefficient = fcp,
            ),
        )
    }

    /**
     * Reads the floor, index, coefficient and request id that the load methods set on the ad. The
     * duration runs from the time loadCycle captured.
     */
    private suspend fun trackLoadEvent(
        startedAt: Duration,
        ad: AdController,
        hasOtherBanner: Boolean,
    ) {
        val loadDuration = timeDiffer.getDiff(startedAt)

        eventFlow.emit(
            BannerLoadedEvent(
                ad.ad,
                ad.requestId,
                loadDuration,
                ad.type,
                ad.floorCoefficient,
                ad.floorIndex,
                ad.floor,
                hasOtherBanner,
            ),
        )
    }

    companion object {
        /**
         * Caps the backoff exponent, so the longest delay is 2^4 seconds.
         */
        private const val MAX_BANNER_RELOAD_RETRY = 4
    }
}
