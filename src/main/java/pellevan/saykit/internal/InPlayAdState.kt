/*
 * Each load starts from initialize or from a hide: load fires a fetch event and starts a
 * MaxNativeAdLoader whose AdCallback stores the ad in loaded, or retries after RETRY_DELAY on
 * failure. A collector on visible calls show or hide, and show attaches the ad inside the
 * activity's content view. updateBounds may arrive at any time and is applied at the next
 * placement. The fields bounds and shown are shared by all of these paths.
 */
package pellevan.saykit.internal

import android.graphics.Rect
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.billing.ActivityComponent
import pellevan.saykit.billing.AdCallback
import pellevan.saykit.billing.AdConfigHolder
import pellevan.saykit.billing.InPlayAdManager
import pellevan.saykit.billing.InPlayFailedEvent
import pellevan.saykit.billing.InPlayFetchEvent
import pellevan.saykit.billing.InPlayImpressionEvent
import pellevan.saykit.billing.InPlayLoadedEvent
import pellevan.saykit.billing.MaxInPlayAd

/**
 * The in-play ad: MAX native ads of the config's unit (ads_settings.config.inPlay), one loaded at a
 * time, shown in the game's activity at the bounds the game gives while visible. Once hidden, the
 * shown ad is done and the next loads.
 */
class InPlayAdState(private val deps: ActivityComponent) {
    /**
     * Receives the fetch, loaded, failed and impression events, and is also passed to each
     * AdCallback.
     */
    private val events = InPlayAdManager(deps)
    /**
     * Holds at most one ad: onLoaded sets a one-item list and hide empties it.
     */
    private val loaded = MutableStateFlow<List<MaxInPlayAd>>(emptyList())
    private var bounds: Rect? = null
    /**
     * Non-null only while an ad is attached, so show cannot attach or count the same ad twice.
     */
    private var shown: MaxInPlayAd? = null
    private var loadStartedAt = Duration.ZERO
    /**
     * If a load started at 100 s ends at 103 s, the loaded event carries 3 s, and an impression at
     * 110 s carries 7 s.
     */
    private var loadedAt = Duration.ZERO

    /**
     * Read on each access, so a unit removed from the config disables loading from then on.
     */
    private val adUnitId: String? get() = AdConfigHolder.current().inPlay.adUnitId

    val enabled: Boolean get() = adUnitId != null
    /**
     * A StateFlow gives its current value first, so the first false only reaches hide, which
     * returns at once while nothing is shown.
     */
    val visible = MutableStateFlow(false)
    val ads: StateFlow<Collection<*>> get() = loaded

    /**
     * Takes the bounds (pixels in the game's activity) unless they are off the screen's origin or
     * empty; a shown ad moves to them on the main thread.
     */
    fun updateBounds(x: Int, y: Int, width: Int, height: Int): Boolean {
        // Example: (10, 20, 300, 100) becomes Rect(10, 20, 310, 120), while a width of 0 is
        // refused.
        if (x < 0 || y < 0 || width <= 0 || height <= 0) return false
        bounds = Rect(x, y, x + width, y + height)
        // With no ad shown, the bounds only wait for the next show.
        deps.adScope.launch { shown?.let { place(it) } }
        return true
    }

    fun initialize() {
        if (!enabled) return
        deps.adScope.launch { visible.collect { if (it) show() else hide() } }
        load()
    }

    private fun load() {
        val unit = adUnitId ?: return
        events.onAdEvent(InPlayFetchEvent)
        loadStartedAt = deps.currentDuration.value
        // The collector reacts only to changes of visible, so an ad that arrives while already
        // visible is shown here.
        val callback = AdCallback(unit, events, onLoaded = { ad ->
            loadedAt = deps.currentDuration.value
            events.onAdEvent(InPlayLoadedEvent(ad.ad, loadedAt - loadStartedAt))
            loaded.value = listOf(ad)
            if (visible.value) show()
        }, onFailed = {
            deps.adScope.launch {
                // Failed loads retry every 10 s with no limit on attempts.
                delay(RETRY_DELAY)
                load()
            }
        })
        val loader = MaxNativeAdLoader(unit, deps.context)
        callback.loader = loader
        loader.setNativeAdListener(callback)
        loader.loadAd(MaxNativeAdView(BINDER, deps.context))
    }

    private fun show() {
        if (shown != null) return
        // Without a loaded ad this reports not_loaded; a failed placement, including one with no
        // bounds yet, reports no_activity.
        val ad = loaded.value.firstOrNull() ?: return events.onAdEvent(InPlayFailedEvent("not_loaded"))
        if (!place(ad)) return events.onAdEvent(InPlayFailedEvent("no_activity"))
        shown = ad
        events.onAdEvent(InPlayImpressionEvent(ad.ad, deps.currentDuration.value - loadedAt))
    }

    private fun place(ad: MaxInPlayAd): Boolean {
        val area = bounds ?: return false
        val content = deps.appState.activity.value?.findViewById<ViewGroup>(android.R.id.content) ?: return false
        (ad.adView.parent as? ViewGroup)?.removeView(ad.adView)
        // The ad is anchored top-start, and the margins put its corner at the bounds' left and
        // top.
        content.addView(ad.adView, FrameLayout.LayoutParams(area.width(), area.height(), Gravity.TOP or Gravity.START).apply {
            leftMargin = area.left
            topMargin = area.top
        })
        return true
    }

    private fun hide() {
        val ad = shown ?: return
        shown = null
        (ad.adView.parent as? ViewGroup)?.removeView(ad.adView)
        // The ad is destroyed and cleared before the next load starts.
        ad.nativeAdLoader.destroy(ad.nativeAd.maxAd)
        loaded.value = emptyList()
        load()
    }

    private companion object {
        val RETRY_DELAY = 10.seconds

        val BINDER: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(R.layout.sk_ad_in_play_view)
            .setTitleTextViewId(R.id.sk_title_text)
            .setBodyTextViewId(R.id.sk_body_text)
            .setCallToActionButtonId(R.id.sk_cta_button)
            .build()
    }
}
