package pellevan.saykit.billing

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlin.time.Duration

/**
 * What happens to the in-play ads; InPlayAdManager sends each as its sk_inplay_* event.
 */
sealed class InPlayAdEvent

object InPlayFetchEvent : InPlayAdEvent()

class InPlayLoadedEvent(@JvmField val ad: Ad, val loadTime: Duration) : InPlayAdEvent() {
    val loadSeconds: Long get() = loadTime.inWholeSeconds
}

class InPlayErrorEvent(@JvmField val error: ErrorInfo) : InPlayAdEvent()

/**
 * An in-play ad on the screen; displayTime is how long it waited loaded.
 */
class InPlayImpressionEvent(@JvmField val ad: Ad, val displayTime: Duration) : InPlayAdEvent() {
    val displaySeconds: Long get() = displayTime.inWholeSeconds
}

class InPlayFailedEvent(@JvmField val reason: String) : InPlayAdEvent()

class InPlayClickEvent(@JvmField val ad: Ad) : InPlayAdEvent()

/**
 * A native ad MAX loaded for in-play.
 */
class MaxLoadedAd(maxAd: MaxAd, adUnitId: String) : MaxAdWrapper(maxAd, null, adUnitId)

/**
 * A loaded in-play ad, waiting for its show.
 */
interface PendingItem

/**
 * Hears of one in-play load of MAX: the ad loaded in its view (MaxInPlayAd) or the error, and its
 * clicks.
 */
class AdCallback(
    private val adUnitId: String,
    private val events: InPlayAdManager,
    private val onLoaded: (MaxInPlayAd) -> Unit,
    private val onFailed: () -> Unit,
) : MaxNativeAdListener() {
    lateinit var loader: MaxNativeAdLoader
    private var loaded: MaxInPlayAd? = null

    override fun onNativeAdLoaded(view: MaxNativeAdView, ad: MaxAd) {
        onLoaded(MaxInPlayAd(MaxLoadedAd(ad, adUnitId), view, this, loader).also { loaded = it })
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        events.onAdEvent(InPlayErrorEvent(MaxAdError(error)))
        onFailed()
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        loaded?.let { events.onAdEvent(InPlayClickEvent(it.ad)) }
    }
}
