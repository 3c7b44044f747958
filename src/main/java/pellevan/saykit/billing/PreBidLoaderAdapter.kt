/*
 * Loads and shows pre-bid ads for one placement, keeping one loader per ad unit id in a concurrent
 * map. initIfNeeded and loadAd call startLoader, which records the active config in currentItem,
 * then creates, initializes and registers a loader whose events are re-emitted on the shared
 * events flow. loadAd then walks the configured floors in order and calls requestBid for each
 * until one returns an ad. loadStartedAt is set once per loadAd call and read by requestBid for
 * request timing and for the final error event.
 */
package pellevan.saykit.billing

import com.google.gson.JsonObject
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

class PreBidLoaderAdapter(
    val placement: AdType,
    activity: ActivityComponent,
) : ActivityComponent by activity {

    /**
     * Set only by initIfNeeded when it gets a non-null config; until then loadAd returns null and
     * does nothing.
     */
    var initialized = false

    var currentItem: PreBidConfig? = null
    var fallbackAllowed = false
    /**
     * Start of the current loadAd call, passed into LoadOptions and used for the elapsed seconds
     * of the last-floor error event.
     */
    var loadStartedAt: Duration = Duration.ZERO

    /**
     * There is no replay, so late subscribers miss past events; with eight buffered slots, a slow
     * collector loses the oldest events instead of making emitters suspend.
     */
    val events = MutableSharedFlow<AdEvent2>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Keyed by ad unit id; filled by startLoader and read by loadAd and showAd.
     */
    val loaders = ConcurrentHashMap<String, AdLoader>()
    val adEvents: SharedFlow<AdEvent2> = events.asSharedFlow()

    suspend fun loadAd(): AdInfo? {
        if (!initialized) return null

        logger.debug("[AdPreBiddingLoaderAdapter][$placement][load]")
        loadStartedAt = currentDuration.value

        // The config is read again on every call, so a changed config switches the active loader
        // through startLoader.
        val item = AdConfigHolder
            .current()
            .forAdType(placement)
            .preBiddingLoader ?: return null

        startLoader(item)

        // startLoader clears currentItem when the config is disabled, and the loader may not be
        // registered yet; in either case no request is made.
        val loaderId = currentItem?.adUnitId() ?: return null
        val loader = loaders[loaderId] ?: return null

        if (loader.isReady()) {
            logger.debug("[AdPreBiddingLoaderAdapter][$placement][load] Ad is already loaded and ready in loader ${loader.adUnitId}. Skipping.")
            return loader.loadedAd
        }

        // With no floors configured the list holds one null, which gives a single unfloored
        // request that is also the last floor; for example, floors [2.0, 1.0] give two requests
        // with floorIndex 0 and then 1.
        val floors = item.floors() ?: listOf(null)

        // The return inside forEachIndexed exits loadAd itself, so the first floor that yields an
        // ad ends the loop.
        floors.forEachIndexed { index, floor ->
            val isLastFloor = index == floors.lastIndex
            val floorIndex = if (floor != null) index else null

            val result = requestBid(
                loader = loader,
                floor = floor,
                floorIndex = floorIndex,
                isLastFloor = isLastFloor,
                retryDelayMillis = item.retryDelayMillis(),
                skipConfigDisabled = item.skipConfig()?.value,
                timeoutMs = item.loadTimeout(),
            )

            if (result != null) {
                return result
            }
        }

        return null
    }

    suspend fun requestBid(
        loader: AdLoader,
        floor: Float?,
        floorIndex: Int?,
        isLastFloor: Boolean,
        retryDelayMillis: Long?,
        skipConfigDisabled: Boolean?,
        timeoutMs: Long?,
    ): AdInfo? {
        val options = LoadOptions(
            adUnitType = PreBidAdUnitType,
            requestedAt = loadStartedAt,
            floor = floor,
            floorIndex = floorIndex,
            timeout = timeoutMs,
        )

        val bidStartedAt = currentDuration.value
        return when (val result = loader.load(options)) {
            is LoadSuccess -> {
                result.adInfo
            }
            is LoadFailure -> {
                if (isLastFloor) {
                    // Elapsed time counts from the start of the whole loadAd call, so it covers
                    // every floor tried.
                    timeDiffer.getDiff(loadStartedAt).inWholeSeconds.toInt().let { time ->
                        analytics.trackEvent(
                            "sk_external_ad_error",
                            param1 = time.toLong(),
                            param2 = placement.index.toLong(),
                            strParam1 = result.error.describe(),
                            strParam2 = PreBidAdUnitType.name,
                        )
                    }

                    null
                } else {
                    // A non-retryable failure on an earlier floor skips the no-fill event but
                    // still waits and moves on to the next floor.
                    if ((result.error).isRetryable()) {
                        if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_no_fill_events)) {
                            val adUnitId = loader.adUnitId
                            val error = result.error
                            // Unlike the last-floor error, this measures only this one bid,
                            // starting from bidStartedAt.
                            val time = timeDiffer.getDiff(bidStartedAt).inWholeSeconds.toInt()

                            analytics.trackEvent(
                                "sk_external_no_fill",
                                param1 = time.toLong(),
                                param2 = placement.index.toLong(),
                                strParam2 = PreBidAdUnitType.name,
                                strParam1 = JsonObject().apply {
                                    adUnitId?.let { addProperty("ad_unit_id", it) }
                                    addProperty("code", error.code)
                                    error.message?.let { addProperty("message",it) }
                                    floor?.let { addProperty("floor", it) }
                                    floorIndex?.let { addProperty("floor_index", it) }
                                    addProperty("mt", error.source.id)
                                }.toString()
                            )
                        }
                    }

                    // The delay runs before returning null, so loadAd pauses here before it tries
                    // the next floor.
                    if (retryDelayMillis != null) delay(retryDelayMillis)

                    null
                }
            }
        }
    }

    suspend fun initIfNeeded(item: PreBidConfig?) {
        logger.debug("[AdPreBiddingLoaderAdapter][$placement][initIfNeeded] item=$item")
        if (item == null) return
        // The flag is set before startLoader suspends, so a second call made while it is still
        // running returns early.
        if (initialized) return
        initialized = true

        startLoader(item)
    }

    suspend fun startLoader(item: PreBidConfig) {
        // A disabled config clears currentItem, so loadAd stops and canLoad sees no show settings.
        if (item.disableFlag()?.value == true) {
            logger.debug("[AdPreBiddingLoaderAdapter][$placement] PreBidding loader was disabled by config.")
            currentItem = null
            return
        }

        currentItem = item
        // An existing loader for this id is reused, so switching back to a known ad unit only
        // updates currentItem.
        if (loaders.keys.contains(item.adUnitId())) return

        val loader = mediationAdapterProvider.forNetwork(item.network())
            .create(placement, item.adUnitId())
        loader.initialize()
        // Registered only after initialize returns, so loadAd finds no loader for this id until
        // then; a call that registered one for the id meanwhile keeps its own.
        if (loaders.putIfAbsent(item.adUnitId(), loader) != null) return
        // Launched only for the loader that won registration, so each registered loader's events
        // are forwarded once.
        adScope.launch { loader.events.collect { events.emit(it) } }
    }

    suspend fun showAd(
        ad: AdInfo,
        placement: String,
        reason: SelectReason,
    ) {
        // Looks up the loader by the ad's own unit id rather than currentItem, so an ad loaded
        // before a config switch can still be shown.
        val loader = loaders[ad.ad.adUnitId]

        if (loader?.isReady() == true) {
            loader.show(
                ShowRequest(
                    placement = placement,
                    floorIndex = null,
                    floor = ad.floor,
                    reason = reason,
                ),
            )
        } else {
            logger.warning("[AdPreBiddingLoaderAdapter][${this.placement}][show] Ad is not ready, placement=$placement")
            analytics.trackEvent("sk_error", strParam1 = "Can’t find actual pre bid ${this.placement.key} loader for adUnit=${ad.ad.adUnitId}")
        }
    }

    /**
     * In full screen the result is false unless iirEnabled is explicitly false; otherwise it is
     * true when fallbackAllowed is set or awaitBeforeShow is true. For example, with fullscreen
     * true and iirEnabled unset, iirDisabled is false and the method returns false.
     */
    fun canLoad(inFullScreen: Boolean): Boolean {
        val item = currentItem
        val iirDisabled = item?.showSettings()?.iirEnabled?.value == false
        val awaitDisabled = item?.showSettings()?.awaitBeforeShow?.value != true
        if (inFullScreen && !iirDisabled) return false
        return fallbackAllowed || !awaitDisabled
    }
}
