/*
 * Base for an AppLovin MAX ad loader: it turns MaxAdListener callbacks into AdEvent2 values on one
 * shared flow and keeps the AdInfo of the current ad. Subclasses supply the pieces that touch the
 * ad object: creating the unit, setting parameters, requesting and showing the ad, and the revenue
 * and reload hooks. initialize must run before load, which checks it. Each load then records its
 * options and start time, and suspends until the first LoadedEvent or LoadFailedEvent. Callbacks
 * read options and adInfo to build the AdInfo they emit; adInfo is set on load and reload and
 * cleared on hide, load failure or destroy.
 */
package pellevan.saykit.billing

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import kotlin.time.Duration
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.shared.platform.CurrentDuration

abstract class AdLoaderBase(override val adUnitId: String, val host: AdLoaderHost) :
    AdLoader,
    MaxAdListener {
    abstract fun setExtraParameter(key: String, value: String?)
    abstract fun showAd(activity: Activity, placement: String)

    /**
     * Stores the request before suspending, so onAdDisplayed can attach it as placements; then
     * waits for an Activity from host.appState and passes it to showAd.
     */
    override suspend fun show(request: ShowRequest) {
        showRequest = request
        val activity: Activity = ActivityAwaiter.await(host.appState)
        showAd(activity, request.placement)
    }

    override suspend fun load(options: LoadOptions): LoadResult =
        mutex.withLock {
            // check throws IllegalStateException when initialize has not completed.
            check(isInitialized()) { "Loader is not initialized" }
            getLogger().debug("[${getLoaderName()}][load] options=$options")
            this.options = options
            // A caller-given requestedAt dates the load from when it was asked for; otherwise it
            // is dated now. With requestedAt 10s and the ad loaded at 12.5s, the AdInfo carries
            // 10s and 12.5s.
            loadStartedAt = options.requestedAt ?: host.currentDuration.value
            // The floor goes as a string under this key; a null floor passes null.
            setExtraParameter("jC7Fp", options.floor?.toString())
            // The ad unit's params of the config (such as the custom network that serves it).
            options.params?.forEach { (key, value) -> setExtraParameter(key, value) }
            // requests an ad once collection starts and waits for the first load outcome
            val event = _events
                .onSubscription { requestAd() }
                .filter { it is LoadedEvent || it is LoadFailedEvent }
                .first()
            // The else branch cannot be reached after the filter above.
            when (event) {
                is LoadedEvent -> LoadSuccess(event.info)
                is LoadFailedEvent -> LoadFailure(event.error)
                else -> error("Unexpected event: $event")
            }
        }

    abstract fun isInitialized(): Boolean

    /**
     * The latest request passed to show; it is kept until the next show and read by onAdDisplayed.
     */
    var showRequest: ShowRequest? = null

    /**
     * An early return on an initialized loader keeps repeated calls from registering the listeners
     * again; initAdUnit runs before the parameter and listeners below.
     */
    override suspend fun initialize() {
        if (isInitialized()) {
            return
        }

        getLogger().debug("[${getLoaderName()}][initIfNeeded] adUnitId=$adUnitId")

        initAdUnit(adUnitId)

        setExtraParameter("disable_auto_retries", "true")

        setRevenueListener { adInEvent ->
            val adInState = adInfo?.ad
            // The reported value comes from the stored ad before updateRevenue below applies this
            // event's revenue; it is 0.0 when no ad is stored.
            val adValue = if (adInState != null) {
                AdRevenueCalculator.revenue(adInState)
            } else {
                0.0
            }
            // Reuses the stored ad when present; otherwise wraps the event's MaxAd with metadata
            // from the last options.
            val adValueInState: Ad =
                adInfo?.ad ?: MaxAdWrapper(
                    maxAd = adInEvent,
                    metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                    adUnitId = this@AdLoaderBase.adUnitId,
                )
            adValueInState.updateRevenue(adInEvent.revenue, adInEvent.revenuePrecision)
            val currentInfo = adInfo
            // Writes the ad back into the stored AdInfo; when none is stored, the fallback built
            // next is emitted but not kept, and it logs and tracks a warning.
            currentInfo?.ad = adValueInState
            val info = currentInfo ?: createFallbackInfo(adValueInState, "onAdRevenue")
            _events.tryEmit(
                RevenueEvent(
                    info = info,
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

    fun setLocalParameter(key: String, value: Any?) {
        applyLocalParameter(key, value)
    }

    /**
     * Set only by onAdLoaded; stays ZERO until the first load.
     */
    var lastLoadedAt: Duration = Duration.ZERO
    var loadStartedAt: Duration = Duration.ZERO
    /**
     * Null before any load, in which case wrappers get null metadata and fallback AdInfo uses
     * EmptyOptions.
     */
    var options: LoadOptions? = null
    abstract val isAdReady: Boolean
    /**
     * Serializes load, so a second call waits until the first has its load outcome.
     */
    private val mutex = Mutex()

    fun getLogger(): Logger = host.logger

    fun getAnalytics(): Analytics = host.analytics

    final override fun isReady() = isAdReady

    fun getCurrentDuration(): CurrentDuration {
        return host.currentDuration
    }

    final override val loadedAd: AdInfo? get() = adInfo

    /**
     * Set by onAdLoaded and onAdReloaded; cleared by onAdHidden, onAdLoadFailed and destroy.
     */
    var adInfo: AdInfo? = null

    /**
     * No replay and eight extra slots with DROP_OLDEST, so tryEmit never suspends and never fails;
     * a slow collector can lose the oldest events, and events sent with no subscriber are lost.
     */
    private val _events = MutableSharedFlow<AdEvent2>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    final override val events: SharedFlow<AdEvent2> = _events.asSharedFlow()

    /**
     * Drops the stored ad only when the loader reports it is no longer ready.
     */
    final override fun destroy() {
        // Also runs after a display failure.
        if (!isAdReady && adInfo != null) {
            getLogger().warning("[${getLoaderName()}][clearOutdatedAdIfAny] Removing ad=${adInfo?.ad?.getAdUnitId()} since loader is not ready")
            adInfo = null
        }
    }

    final override fun onAdDisplayed(ad: MaxAd) {
        // Uses the stored adInfo when present, so the wrapper built here matters only for the
        // fallback; adInfo is left in place until the ad is hidden.
        val adInfo =
            createFallbackInfo(
                MaxAdWrapper(
                    maxAd = ad,
                    metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                    adUnitId = adUnitId,
                ),
                "onAdDisplayed",
            )
        _events.tryEmit(
            DisplayedEvent(
                info = adInfo,
                placements = showRequest,
                shownAt = host.currentDuration.value,
            ),
        )
    }

    final override fun onAdClicked(ad: MaxAd) {
        // Carries a bare wrapper rather than AdInfo, so a click never triggers the fallback
        // warning.
        _events.tryEmit(
            ClickEvent(
                ad = MaxAdWrapper(
                    maxAd = ad,
                    metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                    adUnitId = adUnitId,
                ),
                at = host.currentDuration.value,
            ),
        )
    }

    final override fun onAdHidden(ad: MaxAd) {
        _events.tryEmit(
            HiddenEvent(
                info = createFallbackInfo(
                    MaxAdWrapper(
                        maxAd = ad,
                        metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                        adUnitId = adUnitId,
                    ),
                    "onAdHidden",
                ),
                hiddenAt = host.currentDuration.value,
            ),
        )
        // Cleared only after emitting, so HiddenEvent still gets the stored AdInfo.
        adInfo = null
    }

    /**
     * Builds AdInfo from the last options and the two load times, with the last field null; with
     * no options it uses EmptyOptions and null floor, index, payload and coefficients.
     */
    fun createFallbackInfo(ad: Ad): AdInfo =
        AdInfo(
            ad,
            options?.adUnitType ?: EmptyOptions(),
            loadStartedAt,
            lastLoadedAt,
            options?.floor,
            options?.floorIndex,
            options?.payload,
            options?.floorCoefficient,
            options?.postBidNetworkCoefficient,
            null,
        )

    /**
     * Returns the stored adInfo unchanged, ignoring ad; only when none is stored does it log,
     * track sk_warning with the same message and build a new one, which it does not store.
     */
    fun createFallbackInfo(ad: Ad, hint: String): AdInfo {
        return adInfo ?: run {
            val message = "[${getLoaderName()}][$hint] adInfo not found for id=${ad.getAdUnitId()}, creating fallback"
            getLogger().warning(message)
            getAnalytics().trackEvent("sk_warning", strParam1 = message)
            createFallbackInfo(ad)
        }
    }

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        _events.tryEmit(
            DisplayFailedEvent(
                error = MaxAdError(error),
                info = createFallbackInfo(
                    MaxAdWrapper(
                        maxAd = ad,
                        metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                        adUnitId = adUnitId,
                    ),
                    "onAdDisplayFailed",
                ),
                failedAt = host.currentDuration.value,
            ),
        )
        destroy()
    }

    final override fun onAdLoaded(ad: MaxAd) {
        // Set before the AdInfo is built, so the new info carries this load time.
        lastLoadedAt = host.currentDuration.value
        // The overload without a hint always builds a fresh AdInfo, replacing any earlier one
        // without a warning.
        adInfo = createFallbackInfo(
            MaxAdWrapper(
                maxAd = ad,
                metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                adUnitId = adUnitId,
            ),
        )
        _events.tryEmit(
            LoadedEvent(
                info = adInfo!!,
            ),
        )
    }

    /**
     * The reward of a rewarded ad (MaxRewardedAdListener), granted before the ad is hidden.
     */
    fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        _events.tryEmit(
            RewardedReceivedEvent(
                createFallbackInfo(
                    MaxAdWrapper(
                        maxAd = ad,
                        metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
                        adUnitId = adUnitId,
                    ),
                    "onUserRewarded",
                ),
            ),
        )
    }

    final override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val adError = MaxAdError(error)
        val currentInfo = adInfo
        // With an ad stored, the failure is reported together with that ad, which is dropped;
        // otherwise a plain LoadFailedEvent is sent.
        if (currentInfo != null) {
            adInfo = null
            _events.tryEmit(LoadFailedWithAdEvent(adError, currentInfo))
        } else {
            _events.tryEmit(LoadFailedEvent(adError))
        }
    }

    fun onAdReloaded(expiredAd: MaxAd, newAd: MaxAd) {
        getLogger().debug("[${getLoaderName()}][onAdReloaded] expiredAd=$expiredAd newAd=$newAd")
        val oldAdWrapper = adInfo
        val now = host.currentDuration.value
        val newAdWrapper = MaxAdWrapper(
            maxAd = newAd,
            metadata = options?.let { AdMetadata(it.bidding, it.timeout, it.adUnitType, it.floor) },
            adUnitId = adUnitId,
        )

        // Keeps the earlier AdInfo's fields, swapping only the ad and its load time; with nothing
        // stored it builds one from options, and ReloadEvent then has a null previous.
        val newAdInfo = oldAdWrapper?.copy(
            ad = newAdWrapper,
            loadedAt = now,
        ) ?: createFallbackInfo(newAdWrapper)

        adInfo = newAdInfo

        _events.tryEmit(
            ReloadEvent(
                previous = oldAdWrapper,
                info = newAdInfo,
            ),
        )
    }
}
