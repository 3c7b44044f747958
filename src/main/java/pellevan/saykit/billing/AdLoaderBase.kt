package pellevan.saykit.billing

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import kotlin.time.Duration
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.asString

/**
 * Bridges one MAX ad unit to the loader API: listener callbacks become events on a shared flow,
 * and host services are forwarded to host.
 */
internal abstract class AdLoaderBase(private val adUnitId: String, val host: AdLoaderHost) :
    EventSource,
    AdLoaderHost,
    MaxAdListener {
    abstract fun setExtraParameter(key: String, value: String?)
    abstract fun showAd(activity: Activity, placement: String)

    /**
     * The request is stored before suspending, so a display callback that arrives later still
     * reports which request triggered it.
     */
    override suspend fun show(placement: String, request: ShowRequest) {
        showRequest = request
        val activity: Activity = awaitActivity(host.getAdStateSource().activityFlow)
        showAd(activity, placement)
    }

    /**
     * The mutex allows one load at a time, so options and loadStartedAt are not overwritten by a
     * concurrent load.
     */
    override suspend fun load(options: LoadOptions): LoadResult =
        mutex.withLock {
            check(isInitialized()) { "Loader is not initialized" }
            getLogger().debug("[${getLoaderName()}][load] options=$options")
            this.options = options
            // A caller-supplied request time takes precedence, so queueing delay counts toward the
            // load duration.
            loadStartedAt = options.requestedAt ?: host.getCurrentDuration().value
            setExtraParameter("jC7Fp", options.floor?.asString)
            // requests an ad once collection starts and waits for the first load outcome
            val event = _events
                .onStart { requestAd() }
                .filter { it is LoadedEvent || it is LoadFailedEvent }
                .first()
            when (event) {
                is LoadedEvent -> LoadSuccess(event.adInfo2)
                is LoadFailedEvent -> LoadFailure(event.error)
                else -> error("Unexpected event: $event")
            }
        }

    abstract fun isInitialized(): Boolean

    var showRequest: ShowRequest? = null

    /**
     * Safe to call repeatedly; once initialized it returns at once and listeners are not
     * registered twice.
     */
    override suspend fun initIfNeeded() {
        if (isInitialized()) {
            return
        }

        getLogger().debug("[${getLoaderName()}][initIfNeeded] adUnitId=$adUnitId")

        initAdUnit(adUnitId)

        setExtraParameter("disable_auto_retries", "true")

        // If no ad is loaded, the emitted value is 0.0 and a fallback info is built from the
        // callback's ad.
        setRevenueListener { adInEvent ->
            val adInState = adInfo2?.ad
            val adValue = if (adInState != null) {
                adInState.revenueOrNull() ?: adInState.fallbackRevenue()
            } else {
                0.0
            }
            val adValueInState: Ad =
                adInfo2?.ad ?: MaxAdWrapper(
                    maxAd = adInEvent,
                    metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                    adUnitId = this@AdLoaderBase.adUnitId,
                )
            // The value is read before this revenue is added, so this addition does not change the
            // emitted value.
            adValueInState.addRevenue(adInEvent.revenue, adInEvent.revenuePrecision)
            val currentInfo = adInfo2
            currentInfo?.ad = adValueInState
            // Only reached with no stored info, so this logs and tracks an sk_warning.
            val adInfo2 = currentInfo ?: createFallbackInfo(adValueInState, "onAdRevenue")
            _events.tryEmit(
                RevenueEvent(
                    adInfo = adInfo2,
                    value = adValue,
                ),
            )
        }

        setReloadListener { oldAd, newAd ->
            onAdReloaded(oldAd, newAd)
        }
    }

    abstract fun initAdUnit(adUnitId: String)
    abstract fun applyLocalParameter(key: String, value: Any?)
    abstract fun setRevenueListener(block: (MaxAd) -> Unit)
    abstract fun setReloadListener(block: (oldAd: MaxAd, newAd: MaxAd) -> Unit)

    abstract fun getLoaderName(): String

    abstract fun requestAd()

    override fun setLocalParameter(key: String, value: Any?) {
        applyLocalParameter(key, value)
    }

    var lastLoadedAt: Duration = Duration.ZERO
    var loadStartedAt: Duration = Duration.ZERO
    var options: LoadOptions? = null
    abstract val isLoading: Boolean
    final override fun getAdStateSource(): AdStateSource = host.getAdStateSource()

    private val mutex = Mutex()

    final override fun getLogger(): Logger = host.getLogger()

    final override fun getAnalytics(): Analytics = host.getAnalytics()

    final override fun isReady() = isLoading

    final override fun getAdUnitId(): String {
        return adUnitId
    }

    final override fun getCoroutineContexts(): CoroutineContexts2 = host.getCoroutineContexts()

    final override fun getCurrentDuration(): CurrentDuration {
        return host.getCurrentDuration()
    }

    final override fun getLoadedAd(): AdInfo2? = adInfo2

    var adInfo2: AdInfo2? = null

    /**
     * tryEmit never suspends. With no collector, events are dropped. Beyond 8 pending for a slow
     * collector, the oldest are discarded.
     */
    private val _events = MutableSharedFlow<AdEvent2>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val events: SharedFlow<AdEvent2> = _events.asSharedFlow()

    /**
     * Drops the stored ad only when the loader reports it is no longer loading.
     */
    final override fun clearOutdatedAdIfAny() {
        if (!isLoading && adInfo2 != null) {
            getLogger().warning("[${getLoaderName()}][clearOutdatedAdIfAny] Removing ad=${adInfo2?.ad?.getAdUnitId()} since loader is not ready")
            adInfo2 = null
        }
    }

    final override fun getEvents(): Flow<AdEvent2> = events

    final override fun onAdDisplayed(ad: MaxAd) {
        val adInfo =
            createFallbackInfo(
                MaxAdWrapper(
                    maxAd = ad,
                    metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                    adUnitId = adUnitId,
                ),
                "onAdDisplayed",
            )
        _events.tryEmit(
            DisplayedEvent(
                adInfo2 = adInfo,
                showRequest = showRequest,
                currentValue = host.getCurrentDuration().value,
            ),
        )
    }

    final override fun onAdClicked(ad: MaxAd) {
        _events.tryEmit(
            ClickEvent(
                adInfo = MaxAdWrapper(
                    maxAd = ad,
                    metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                    adUnitId = adUnitId,
                ),
                currentValue = host.getCurrentDuration().value,
            ),
        )
    }

    final override fun onAdHidden(ad: MaxAd) {
        _events.tryEmit(
            HiddenEvent(
                adInfo = createFallbackInfo(
                    MaxAdWrapper(
                        maxAd = ad,
                        metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                        adUnitId = adUnitId,
                    ),
                    "onAdHidden",
                ),
                currentValue = host.getCurrentDuration().value,
            ),
        )
        // Cleared after the event captures the current info, so a new load is needed before the
        // next show.
        adInfo2 = null
    }

    /**
     * Built from the latest options. With no options, payload becomes EmptyOptions and the
     * remaining fields are null.
     */
    fun createFallbackInfo(ad: Ad): AdInfo2 =
        AdInfo2(
            ad,
            options?.payload ?: EmptyOptions(),
            loadStartedAt,
            lastLoadedAt,
            options?.floor,
            options?.adType,
            options?.originalPayload,
            options?.floorIndex,
            options?.postBidCoefficient,
            null,
        )

    /**
     * Returns the stored info if one exists and ignores ad. Only when none exists does it log,
     * track sk_warning and build one.
     */
    fun createFallbackInfo(ad: Ad, hint: String): AdInfo2 {
        return adInfo2 ?: run {
            val message = "[${getLoaderName()}][$hint] adInfo not found for id=${ad.getAdUnitId()}, creating fallback"
            getLogger().warning(message)
            getAnalytics().trackEvent("sk_warning", message = message)
            createFallbackInfo(ad)
        }
    }

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        _events.tryEmit(
            DisplayFailedEvent(
                error = MaxAdError(error),
                adInfo2 = createFallbackInfo(
                    MaxAdWrapper(
                        maxAd = ad,
                        metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                        adUnitId = adUnitId,
                    ),
                    "onAdDisplayFailed",
                ),
                currentValue = host.getCurrentDuration().value,
            ),
        )
        // After a failed display, the ad is kept while the loader is still loading.
        clearOutdatedAdIfAny()
    }

    final override fun onAdLoaded(ad: MaxAd) {
        // Set before the info is built, so the new info carries this load time.
        lastLoadedAt = host.getCurrentDuration().value
        // Replaces any previous info without the warning, since a fresh load is expected to have
        // none.
        adInfo2 = createFallbackInfo(
            MaxAdWrapper(
                maxAd = ad,
                metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
                adUnitId = adUnitId,
            ),
        )
        _events.tryEmit(
            LoadedEvent(
                adInfo2 = adInfo2!!,
            ),
        )
    }

    final override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val adError = MaxAdError(error)
        val currentInfo = adInfo2
        // A failure while an ad is held drops that ad and reports it alongside the error.
        if (currentInfo != null) {
            adInfo2 = null
            _events.tryEmit(LoadFailedWithAdEvent(adError, currentInfo))
        } else {
            _events.tryEmit(LoadFailedEvent(adError))
        }
    }

    /**
     * Keeps the previous info's fields, replacing only the ad and loadedAt. The event's old info
     * is null if nothing was loaded.
     */
    fun onAdReloaded(expiredAd: MaxAd, newAd: MaxAd) {
        getLogger().debug("[${getLoaderName()}][onAdReloaded] expiredAd=$expiredAd newAd=$newAd")
        val oldAdWrapper = adInfo2
        val now = host.getCurrentDuration().value
        val newAdWrapper = MaxAdWrapper(
            maxAd = newAd,
            metadata = options?.let { AdMetadata(it.isRetry, it.attempt, it.payload, it.floor) },
            adUnitId = adUnitId,
        )

        val newAdInfo = oldAdWrapper?.copy(
            ad = newAdWrapper,
            loadedAt = now,
        ) ?: createFallbackInfo(newAdWrapper)

        adInfo2 = newAdInfo

        _events.tryEmit(
            ReloadEvent(
                oldAdInfo = oldAdWrapper,
                newAdInfo = newAdInfo,
            ),
        )
    }
}
