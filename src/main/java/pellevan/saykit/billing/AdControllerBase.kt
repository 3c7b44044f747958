/*
 * Base for LevelPlay ad controllers that turns a callback-driven ad load into a suspending request
 * that returns its result, and tracks the current ad. Subclasses create the ad, start loading,
 * show it, and push outcomes into the shared event flow. load subscribes to that flow, starts the
 * load and returns the first load outcome, with a mutex so only one load waits at a time. Load
 * options and the request time are kept so that AdInfo objects built later from SDK callbacks
 * carry the floor and payload data of the load that produced them. Display failures and ad-info
 * updates arrive through the open callbacks and update currentAd.
 */
package pellevan.saykit.billing

import android.app.Activity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import kotlin.time.Duration
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public abstract class AdControllerBase(
    host: AdLoaderHost
) : AdLoader, AdLoaderHost by host {

    /**
     * AdLoaderHost members are forwarded to host by the class delegation, and adHost gives
     * subclasses the same object directly.
     */
    @JvmField
    protected val adHost: AdLoaderHost = host
    @JvmField
    protected var config: ShowRequest? = null
    @JvmField
    protected var loadOptions: LoadOptions? = null
    @JvmField
    protected var currentAd: AdInfo? = null

    /**
     * Held for the whole of load, including the wait for its outcome, so a second load suspends
     * until the first has returned.
     */
    protected val loadMutex: Mutex = Mutex()

    /**
     * Set by load and copied into each AdInfo as requestedAt, while loadedAt is taken when the
     * AdInfo is built, so their difference is the load time.
     */
    var loadStartedAt: Duration = Duration.ZERO

    override suspend fun initialize() {
        logger.debug("[$adTag][initIfNeeded] adUnitId=$adUnitId")
    }

    protected abstract val adTag: String

    abstract fun createAd(bidFloor: Float?)
    abstract fun isLoaded(): Boolean
    abstract fun startLoad()

    protected abstract fun showAd(activity: Activity)

    /**
     * With no replay, eight extra slots and DROP_OLDEST, tryEmit never suspends or fails; events
     * sent with no collector are lost, and a slow collector loses the oldest buffered ones.
     */
    @JvmField
    protected val adEvents = MutableSharedFlow<AdEvent2>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val events = adEvents.asSharedFlow()

    override val loadedAd: AdInfo?
        get() = currentAd


    /**
     * The request is stored in config before the wait for an activity, so subclasses can read it
     * in showAd, which runs only after ActivityAwaiter.await returns.
     */
    override suspend fun show(request: ShowRequest) {
        this.config = request
        val activity = ActivityAwaiter.await(appState)
        showAd(activity)
    }

    override suspend fun load(options: LoadOptions): LoadResult {
        loadMutex.withLock {
            logger.debug("[$adTag][load] options=$options")
            loadOptions = options
            // When options give no request time, the current duration value is used.
            loadStartedAt = options.requestedAt ?: currentDuration.value
            createAd(options.floor)

            // The load is started inside onSubscription so the collector is already attached; with
            // no replay, a result emitted before subscribing would be lost and load would wait
            // forever.
            val resultEvent = events
                .onSubscription {
                    startLoad()
                }
                // Only load outcomes complete the request
                .filter { it is LoadedEvent || it is LoadFailedEvent }
                .first()

            // The else branch cannot be reached after the filter; it only completes the when over
            // the base event type.
            return when (resultEvent) {
                is LoadedEvent -> LoadSuccess(resultEvent.info)
                is LoadFailedEvent -> LoadFailure(resultEvent.error)
                else -> error("Unexpected event: $resultEvent")
            }
        }
    }

    override fun destroy() {}

    override fun isReady(): Boolean = isLoaded()

    /**
     * Before any load has set loadOptions, adUnitType falls back to EmptyOptions and the floor and
     * payload fields are null.
     */
    protected fun createAdInfo(ad: LevelPlayAdData): AdInfo {
        return AdInfo(
            ad = ad,
            adUnitType = loadOptions?.adUnitType ?: EmptyOptions(),
            requestedAt = loadStartedAt,
            loadedAt = currentDuration.value,
            payload = loadOptions?.payload,
            floor = loadOptions?.floor,
            floorIndex = loadOptions?.floorIndex,
            floorCoefficient = loadOptions?.floorCoefficient,
            postBidNetworkCoefficient = loadOptions?.postBidNetworkCoefficient
        )
    }

    /**
     * The fallback is not stored in currentAd, so every call made while currentAd is null logs and
     * reports the warning again.
     */
    protected fun getOrCreateAdInfo(adData: LevelPlayAdData, methodName: String): AdInfo {
        return currentAd ?: run {
            val msg = "[$adTag][$methodName] adInfo not found for id=${adData.adUnitId}, creating fallback"
            logger.warning(msg)
            analytics.trackEvent("sk_warning", strParam1 = msg)
            createAdInfo(adData)
        }
    }

    open fun onAdDisplayFailed(e: LevelPlayAdError, info: LevelPlayAdInfo) {
        handleAdDisplayFailed(e, info)
    }

    open fun onAdInfoChanged(info: LevelPlayAdInfo) {
        handleAdInfoChange(info)
    }

    /**
     * The event is emitted before currentAd is cleared so it carries the ad that failed;
     * afterwards loadedAd returns null.
     */
    private fun handleAdDisplayFailed(e: LevelPlayAdError, info: LevelPlayAdInfo) {
        val meta = loadOptions?.let {
            AdMetadata(
                bidding = it.bidding,
                timeout = it.timeout,
                adUnitType = it.adUnitType,
                floor = it.floor
            )
        }

        val adData = LevelPlayAdData(info, meta)
        val ad = getOrCreateAdInfo(adData, "onAdDisplayFailed")

        adEvents.tryEmit(DisplayFailedEvent(LevelPlayError(e), ad, currentDuration.value))
        currentAd = null
    }

    /**
     * Only an existing currentAd gets the new data; when it is null the change is ignored.
     */
    private fun handleAdInfoChange(info: LevelPlayAdInfo) {
        logger.debug("[$adTag][handleAdInfoChange] Updating ad info for adUnitId=$adUnitId.")

        val meta = loadOptions?.let {
            AdMetadata(
                bidding = it.bidding,
                timeout = it.timeout,
                adUnitType = it.adUnitType,
                floor = it.floor
            )
        }

        val adData = LevelPlayAdData(info, meta)
        currentAd = currentAd?.copy(ad = adData)
    }
}
