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

/**
 * One pre-bid adapter per placement. Loaders are kept per ad unit id, and their events are merged
 * into adEvents.
 */
internal class PreBidLoaderAdapter(
    val placement: AdType,
    activity: ActivityComponent,
) : PreBidHost by activity {

    var initialized = false

    var currentItem: PreBidConfig? = null
    var fallbackAllowed = false
    var loadStartedAt: Duration = Duration.ZERO

    /**
     * With replay 0 and DROP_OLDEST, emit never suspends. Events are lost when no one collects,
     * and the oldest are lost when collectors lag past 8 buffered items.
     */
    val events = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val loaders = ConcurrentHashMap<String, AdLoader2>()
    val adEvents: SharedFlow<Any> = events.asSharedFlow()

    suspend fun loadAd(): AdInfo2? {
        // Returns null until initIfNeeded has run with a non-null config.
        if (!initialized) return null

        logger.debug("[AdPreBiddingLoaderAdapter][$placement][load]")
        loadStartedAt = currentDuration.value

        val item = (adRepository as AdConfigHolder)
            .current()
            .forAdType(placement)
            .preBid ?: return null

        // startLoader clears currentItem when the config disables it, so the lookups below then
        // return null.
        startLoader(item)

        val loaderId = currentItem?.adUnitId() ?: return null
        val loader = loaders[loaderId] ?: return null

        if (loader.isReady()) {
            logger.debug("[AdPreBiddingLoaderAdapter][$placement][load] Ad is already loaded and ready in loader ${loader.adUnitId}. Skipping.")
            return loader.loadedAd
        }

        // With no floors configured, there is one request with floor and floorIndex both null.
        val floors = item.floors() ?: listOf(null)

        // Floors are tried in order, and the first success is returned. A failed non-last floor
        // yields null, so the loop moves on to the next floor.
        floors.forEachIndexed { index, floor ->
            val isLastFloor = index == floors.lastIndex
            val floorIndex = if (floor != null) index else null

            val result = requestBid(
                item = loader,
                floor = floor,
                floorIndex = floorIndex,
                isLastFloor = isLastFloor,
                retryDelayMillis = item.retryDelayMillis(),
                skipConfigDisabled = item.skipConfig()?.disabled,
                timeoutMs = item.loadTimeout(),
            )

            if (result != null) {
                return result
            }
        }

        return null
    }

    suspend fun requestBid(
        item: AdLoader2,
        floor: Float?,
        floorIndex: Int?,
        isLastFloor: Boolean,
        retryDelayMillis: Long?,
        skipConfigDisabled: Boolean?,
        timeoutMs: Long?,
    ): AdInfo2? {
        val options = LoadOptions(
            sessionInfo = AdSource.PRE_BID,
            requestStartedAt = loadStartedAt,
            floor = floor,
            floorIndex = floorIndex,
            skipConfigDisabled = skipConfigDisabled,
            loadTimeout = timeoutMs,
        )

        val bidStartedAt = currentDuration.value
        return when (val result = item.load(options)) {
            is SuccessResult -> {
                result.ad
            }
            is FailureResult -> {
                // Only the last floor reports an error, timed from loadStartedAt (the whole load).
                // No-fill events are timed from bidStartedAt (this bid only).
                if (isLastFloor) {
                    timeDiffer.getDiff(loadStartedAt).inWholeSeconds.toInt().let { time ->
                        eventSender.trackAdEvent(
                            event_name = "sk_external_ad_error",
                            event_time = time,
                            ad_type_index = placement.index,
                            event_data = result.error.describe(),
                            ads_ext_data = adSourceId(AdSource.PRE_BID)
                        )
                    }

                    null
                } else {
                    if ((result.error).isRetryable()) {
                        if (!runtimeConfig.config.runtime.disable_no_fill_events.orFalse()) {
                            val adUnitId = item.adUnitId
                            val error = result.error
                            val time = timeDiffer.getDiff(bidStartedAt).inWholeSeconds.toInt()

                            eventSender.trackAdEvent(
                                event_name = "sk_external_no_fill",
                                event_time = time,
                                ad_type_index = placement.index,
                                ads_ext_data = adSourceId(AdSource.PRE_BID),
                                event_data = JsonObject().apply {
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

                    // Waits only between floors; after the last floor there is no delay.
                    if (retryDelayMillis != null) delay(retryDelayMillis)

                    null
                }
            }
        }
    }

    suspend fun initIfNeeded(item: PreBidConfig?) {
        logger.debug("[AdPreBiddingLoaderAdapter][$placement][initIfNeeded] item=$item")
        if (item == null) return
        if (initialized) return
        // The flag is set before the suspending startLoader call, so a second call returns early
        // even while the first is still running.
        initialized = true

        startLoader(item)
    }

    suspend fun startLoader(item: PreBidConfig) {
        if (item.disableFlag()?.disabled == true) {
            logger.debug("[AdPreBiddingLoaderAdapter][$placement] PreBidding loader was disabled by config.")
            currentItem = null
            return
        }

        currentItem = item
        // Keeps one loader per ad unit id. An existing loader is reused and its events are not
        // forwarded a second time.
        if (loaders.keys.contains(item.adUnitId())) return

        val loader = loaderFactory.forNetwork(item.network())
            .create(placement, item.adUnitId())
        loader.initialize()
        scope.launch { loader.events.collect { events.emit(it) } }
        // Registered only after initialize returns, so loadAd finds no loader for this id until
        // then.
        loaders.set(item.adUnitId(), loader)
    }

    suspend fun showAd(
        ad: AdInfo2,
        placement: String,
        activity: ActivityProvider2,
        callback: SuspendCallback
    ) {
        // Looked up by the ad's own unit id rather than currentItem, so an ad from an earlier
        // config can still be shown.
        val loader = loaders[ad.ad.adUnitId]

        if (loader?.isReady() == true) {
            loader.show(
                sdkContext.buildFullParams(
                    placement = placement,
                    adTypeIndex = null,
                    floor = ad.floor,
                ),
                activity,
                callback
            )
        } else {
            logger.warning("[AdPreBiddingLoaderAdapter][${this.placement}][show] Ad is not ready, placement=$placement")
            eventSender.trackAdEvent(event_name = "sk_error", event_data = "Can’t find actual pre bid ${this.placement.key} loader for adUnit=${ad.ad.adUnitId}")
        }
    }

    fun canLoad(inFullScreen: Boolean): Boolean {
        val item = currentItem
        // Without currentItem, iirDisabled is false and awaitDisabled is true, so only
        // fallbackAllowed can permit loading.
        val iirDisabled = item?.showSettings()?.iirEnabled?.disabled ?: false
        val awaitDisabled = item?.showSettings()?.awaitBeforeShow?.disabled ?: true
        // In full screen, loading is refused unless iirEnabled is disabled.
        if (inFullScreen && !iirDisabled) return false
        return fallbackAllowed || !awaitDisabled
    }
}
