/*
 * Runs post-bid loading for one ad type on top of an existing source ad. initIfNeeded must get a
 * non-null loader item first; until then loadAd returns null and canLoadAd returns false.
 * canLoadAd gates an attempt on already-loaded ads, retry limits, BidMatcher and show policy.
 * loadAd derives a price floor from the source ad and tries each floor in turn through
 * loadAndReport. showAd then shows from the loader whose id matches the ad's unit id. Each loader
 * created is initialized once, stored in loaders and has its events forwarded into sharedEvents.
 */
package pellevan.saykit.billing

import java.util.concurrent.ConcurrentHashMap

import kotlin.time.Duration

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.FlagHelper

class AdPostBiddingLoaderAdapter(
    private val network: AdType,
    private val provider: ActivityComponent
) : ActivityComponent by provider {

    /**
     * Set once by initIfNeeded for a non-null item and never cleared.
     */
    private var initialized: Boolean = false

    /**
     * Current loader item; set to null when its bidInfo disables it.
     */
    private var item: PostBiddingLoader? = null

    private var sourceAd: AdInfo? = null
    /**
     * Counts loadAd calls since the last non-forced one, so canLoadAd can cap forced reloads at
     * config.times.
     */
    private var retryCount: Int = 0
    /**
     * While false, canLoadAd refuses when config.times is 0.
     */
    private var forceTry: Boolean = false
    /**
     * Start of the latest loadAd call; sent as requestedAt and used to time the final error event.
     */
    private var lastLoadStart: Duration = Duration.ZERO

    /**
     * No replay and 8 spare slots dropping the oldest, so emitting never suspends and late
     * collectors miss earlier events.
     */
    private val events = MutableSharedFlow<AdEvent2>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Keyed by loader item id, which showAd matches against ad.ad.adUnitId.
     */
    val loaders = ConcurrentHashMap<String, AdLoader>()

    val sharedEvents: SharedFlow<AdEvent2> = events.asSharedFlow()

    val config: AdPostBiddingConfig?
        get() = item?.config

    /**
     * Makes one load attempt and returns the ad or null. A failure on the last floor sends an
     * error event. Earlier failures send a no-fill event when the error is retryable and the flag
     * allows it, then wait loadDelay before the caller tries the next floor.
     */
    private suspend fun loadAndReport(
        loader: AdLoader,
        floor: Float?,
        floorIndex: Int?,
        coefficient: Float?,
        failOnError: Boolean,
        loadDelay: Long?,
        primaryDisabled: Boolean?,
        primaryDuration: Long?,
        primaryCoefficient: Float?
    ): AdInfo? {
        val loadOptions = LoadOptions(
            adUnitType = PostBidAdUnitType,
            requestedAt = lastLoadStart,
            floor = floor,
            floorIndex = floorIndex,
            floorCoefficient = coefficient,
            postBidNetworkCoefficient = primaryCoefficient,
            timeout = primaryDuration.takeIf { primaryDisabled != true },
        )

        // Per-attempt start, so the no-fill event times this floor alone while the error event
        // times the whole loadAd.
        val loadStart = currentDuration.value
        val result = loader.load(loadOptions)

        return when (result) {
            is LoadSuccess -> {
                result.adInfo
            }
            is LoadFailure -> {
                if (failOnError) {
                    analytics.trackEvent(
                        "sk_external_ad_error",
                        param1 = timeDiffer.getDiff(lastLoadStart).inWholeSeconds,
                        param2 = network.index.toLong(),
                        strParam1 = result.error.describe(),
                        strParam2 = sourceAd?.buildRequest(),
                    )
                }
                else {
                    if (result.error.isRetryable()) {
                        if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_no_fill_events))  {
                            analytics.trackEvent(
                                "sk_external_no_fill",
                                param1 = timeDiffer.getDiff(loadStart).inWholeSeconds,
                                param2 = network.index.toLong(),
                                strParam1 = "${loader.adUnitId} ${result.error.describe()}",
                                strParam2 = "floor=$floor, floorIndex=$floorIndex",
                            )
                        }
                    }

                    // Runs only between floors, so the final failure returns without waiting.
                    if (loadDelay != null) {
                        delay(loadDelay)
                    }
                }

                null
            }
        }
    }

    /**
     * A true bidInfo disables the loader by clearing item. Otherwise item is replaced, and a
     * loader is built only for an id not yet in the map.
     */
    private suspend fun startLoader(loader: PostBiddingLoader) {
        val bidInfo = loader.bidInfo
        if (bidInfo != null && bidInfo.value) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network] PostBidding loader was disabled by config.")
            item = null
            return
        }

        item = loader

        if (loaders.containsKey(loader.id)) {
            return
        }

        val adLoader = mediationAdapterProvider.forNetwork(loader.adNetwork)
            .create(adType = network, adUnitId = loader.id)

        // The loader is initialized and its collector started before it is registered.
        adLoader.initialize()

        // Forward the loader's events to this adapter's flow
        adScope.launch {
            adLoader.events.collect { events.emit(it) }
        }

        loaders[loader.id] = adLoader
    }

    suspend fun initIfNeeded(item: PostBiddingLoader?) {
        logger.debug("[AdPostBiddingLoaderAdapter][${network}][initIfNeeded] item=$item")

        // A null item leaves initialized false, so a later call with an item can still set up.
        if (item == null) {
            return
        }

        if (initialized) {
            return
        }

        // Set before startLoader, so a loader disabled by bidInfo still counts as initialized with
        // item null.
        initialized = true

        startLoader(item)
    }

    suspend fun showAd(
        ad: AdInfo,
        placement: String,
        reason: SelectReason,
    ) {
        val loader = loaders[ad.ad.adUnitId]

        // A missing or unready loader destroys every loader in the map and returns without
        // showing.
        if (loader == null || !loader.isReady()) {
            logger.warning("[AdPostBiddingLoaderAdapter][$network][show] Ad is not ready, placement=$placement")
            analytics.trackEvent("sk_error", strParam1 = "Can\u2019t find actual post bid ${network.key} loader for adUnit=${ad.ad.adUnitId}")
            loaders.values.forEach { it.destroy() }
            return
        }

        loader.show(ShowRequest(placement, ad.floor, null, reason))
    }

    suspend fun loadAd(
        sourceAd: AdInfo,
        forceReload: Boolean
    ): AdInfo? {
        if (!initialized) {
            return null
        }

        logger.debug("[AdPostBiddingLoaderAdapter][$network][load] sourceAd=$sourceAd")

        // A non-forced load restarts the count, so after the increment below retryCount is 1;
        // forced reloads keep accumulating.
        if (!forceReload) {
            retryCount = 0
        }

        this.sourceAd = sourceAd
        lastLoadStart = currentDuration.value
        forceTry = false
        retryCount++
        val item = item
        val loaderItemConfig = item?.config

        val fullscreenConfig = AdConfigHolder.current().rulesFor(sourceAd.ad, network)
        val primaryCoefficient = fullscreenConfig?.postBidCpmCoefficient

        val estimatedRevenue = AdRevenueCalculator.revenue(sourceAd.ad).toFloat()
        // Example: revenue 0.002 with postBidCpmCoefficient 1.5 gives 0.003; config coefficient 2
        // then yields floor 0.003 × 2 × 1000 = 6.
        val estimatedPrice = estimatedRevenue * (primaryCoefficient ?: 1f)

        val loaderItemConfigCoefficient = loaderItemConfig?.coefficient ?: 1f

        val floor = estimatedPrice * loaderItemConfigCoefficient * 1000

        val adTypeConfig = AdConfigHolder.current().forAdType(network)
        // Uses the loader from the current config, not the item given to initIfNeeded; with none,
        // nothing loads.
        val loaderItem = adTypeConfig.postBiddingLoader ?: return null
        startLoader(loaderItem)

        // Re-read because startLoader may have replaced or cleared item.
        val itemId = this.item?.id ?: return null
        val loader = loaders[itemId] ?: return null

        // A ready loader returns its ad without a new request.
        if (loader.isReady()) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network][load] Ad is already loaded and ready in loader ${loader.adUnitId}. Skipping.")
            return loader.loadedAd
        }

        // Configured floors replace the computed one; an empty list counts as absent.
        val floors = loaderItem.floors?.takeIf { it.isNotEmpty() } ?: listOf(floor)

        // Floors are tried in order, and the first success ends the loop.
        floors.forEachIndexed { index, f ->
            val failOnError = index == floors.lastIndex

            val floorIndex = if (loaderItem.floors != null && loaderItem.floors.isNotEmpty()) {
                index
            } else {
                null
            }

            // The config coefficient is reported only with the computed floor, since configured
            // floors already fix their values.
            val loaderComponentCoefficient = if ((loaderItem.floors != null && loaderItem.floors.isNotEmpty()) || (loaderItemConfig == null)) {
                null
            } else {
                loaderItemConfig.coefficient
            }

            val primaryDisabled = loaderItem.primaryBidInfo?.value

            val result = loadAndReport(
                loader = loader,
                floor = f,
                floorIndex = floorIndex,
                coefficient = loaderComponentCoefficient,
                failOnError = failOnError,
                loadDelay = loaderItem.delayMillis,
                primaryDisabled = primaryDisabled,
                primaryDuration = loaderItem.duration,
                primaryCoefficient = primaryCoefficient
            )

            if (result != null) {
                return result
            }
        }

        return null
    }

    /**
     * Checks run in order: initialized, nothing loaded, item present, allowed times, retry limit,
     * BidMatcher, then show policy.
     */
    fun canLoadAd(sourceAdList: List<AdInfo>, sourceAd: AdInfo, forceReload: Boolean): Boolean {
        if (!initialized) {
            return false
        }

        // Any loader holding a loaded ad blocks another attempt.
        if (loaders.values.mapNotNull { it.loadedAd }.isNotEmpty()) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network][canLoadAd] Ad is already loaded; skipping load attempt")
            return false
        }

        val item = item

        if (item == null) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network][canLoadAd] loader not found; skip")
            return false
        }

        val loaderItemConfig = item.config ?: AdPostBiddingConfig()

        // A missing times value allows one attempt.
        val loadTimes = loaderItemConfig.times ?: 1

        if (!forceTry) {
            if (loadTimes == 0) {
                logger.debug(
                    "[AdPostBiddingLoaderAdapter][$network][canLoadAd] " +
                        "Initial load attempt not allowed (forceTry=false, loadTimes=0); skip"
                )
                return false
            }
        }

        // With times 1, the first forced reload after a load sees retryCount 1 and is refused;
        // non-forced loads skip this limit.
        if (forceReload && retryCount >= loadTimes) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network][canLoadAd] Retry limit reached " +
                    "(retryCount=$retryCount, loadTimes=${loaderItemConfig.times}); skipping further retries")
            return false
        }

        val shouldSkip = BidMatcher.matches(
            item.adNetwork,
            sourceAdList,
            item.adTypes,
            item.secondaryBidInfo
        )

        // A BidMatcher match skips this loader.
        if (shouldSkip) {
            logger.debug("[AdPostBiddingLoaderAdapter][$network][canLoadAd] " +
                    "Skip loader by ad network: ${item.adTypes}")
            return false
        }

        // An unknown or missing policy code falls back to Default. Default allows loading only
        // when the source ad's adUnitType is EmptyOptions, and every other policy allows it.
        return when (ShowPolicy.fromCode(loaderItemConfig.policy) ?: ShowPolicy.Default) {
            ShowPolicy.Default -> {
                sourceAd.adUnitType is EmptyOptions
            }
            else -> {
                true
            }
        }
    }
}
