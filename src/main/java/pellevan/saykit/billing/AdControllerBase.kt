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
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * AdLoaderHost members such as logger, scope, analytics and currentDuration are forwarded to host.
 */
public abstract class AdControllerBase(
    host: AdLoaderHost
) : AdController, AdLoaderHost by host {

    protected var config: ActivityProvider2? = null
    protected var loadOptions: LoadOptions? = null
    protected var currentAd: AdInfo2? = null

    protected val loadMutex: Mutex = Mutex()

    var loadTimeout: Duration = Duration.ZERO
    var fallbackDelay: Duration = Duration.ZERO

    override suspend fun initIfNeeded() {
        logger.debug("[$adTag][initIfNeeded] adUnitId=$adUnitId")
    }

    protected abstract val adTag: String

    internal abstract fun setVolume(volume: Float?)
    internal abstract fun isLoaded(): Boolean
    internal abstract fun onReset()

    protected abstract fun showAd(activity: Activity)

    /**
     * With no replay, a collector only sees events emitted after it subscribes. The buffer of 8
     * drops the oldest events, so tryEmit never suspends or fails.
     */
    protected val adEvents = MutableSharedFlow<AdEvent2>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val events = adEvents.asSharedFlow()

    override val loadedAd: AdInfo2?
        get() = currentAd


    override suspend fun loadAd(eventName: String, config: ActivityProvider2) {
        this.config = config
        // Suspends until an activity is available, then shows.
        val activity = ActivityAwaiter.await(scope.activityState)
        showAd(activity)
    }

    override suspend fun loadWithOptions(options: LoadOptions): LoadResult {
        // Only one load waits for its outcome at a time. Later calls suspend here.
        loadMutex.withLock {
            logger.debug("[$adTag][load] options=$options")
            loadOptions = options
            // When options give no timeout, the current duration value is used.
            loadTimeout = options.timeout ?: currentDuration.value
            setVolume(options.volume)

            val resultEvent = events
                .onStart {
                    // The reset runs after subscription, so an outcome emitted during it is not
                    // missed.
                    onReset()
                }
                // Only load outcomes complete the request
                .filter { it is AdEvent.Loaded || it is AdEvent.LoadFailed }
                .first()

            return when (resultEvent) {
                is AdEvent.Loaded -> SuccessResult(resultEvent.ad)
                is AdEvent.LoadFailed -> FailureResult(resultEvent.error)
                else -> error("Unexpected event: $resultEvent")
            }
        }
    }

    override fun setExtra(key: String, value: Any?) {}

    override fun destroy() {}

    override fun canShow(): Boolean = isLoaded()

    protected fun createAdInfo(ad: LevelPlayAdData): AdInfo2 {
        return AdInfo2(
            ad = ad,
            options = loadOptions?.options ?: EmptyOptions(),
            loadTimeout = loadTimeout,
            fallbackDelay = fallbackDelay,
            volume = loadOptions?.volume,
            floor = loadOptions?.floor,
            floorIndex = loadOptions?.floorIndex,
            floorCoefficient = loadOptions?.floorCoefficient,
            postBidNetworkCoefficient = loadOptions?.postBidNetworkCoefficient
        )
    }

    protected fun getOrCreateAdInfo(adData: LevelPlayAdData, methodName: String): AdInfo2 {
        // The fallback is returned but not stored in currentAd, so every later call without an ad
        // logs again.
        return currentAd ?: run {
            val msg = "[$adTag][$methodName] adInfo not found for id=${adData.adUnitId}, creating fallback"
            logger.warning(msg)
            analytics.logEvent("sk_warning", data = msg)
            createAdInfo(adData)
        }
    }

    open fun onAdDisplayFailed(e: LevelPlayAdError, info: LevelPlayAdInfo) {
        handleAdDisplayFailed(e, info)
    }

    open fun onAdInfoChanged(info: LevelPlayAdInfo) {
        handleAdInfoChange(info)
    }

    private fun handleAdDisplayFailed(e: LevelPlayAdError, info: LevelPlayAdInfo) {
        val meta = loadOptions?.let {
            AdMetadata(
                network = it.network,
                creativeId = it.creativeId,
                options = it.options,
                volume = it.volume
            )
        }

        val adData = LevelPlayAdData(info, meta)
        val ad = getOrCreateAdInfo(adData, "onAdDisplayFailed")

        // currentAd is cleared after a display failure, so later callbacks build fallbacks.
        adEvents.tryEmit(AdEvent.DisplayFailed(LevelPlayError(e), ad, currentDuration.value))
        currentAd = null
    }

    private fun handleAdInfoChange(info: LevelPlayAdInfo) {
        logger.debug("[$adTag][handleAdInfoChange] Updating ad info for adUnitId=$adUnitId.")

        val meta = loadOptions?.let {
            AdMetadata(
                network = it.network,
                creativeId = it.creativeId,
                options = it.options,
                volume = it.volume
            )
        }

        val adData = LevelPlayAdData(info, meta)
        // Only an existing ad is updated. With no currentAd, it stays null.
        currentAd = currentAd?.copy(ad = adData)
    }
}
