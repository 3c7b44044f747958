/*
 * Turns an AdMob banner view's callbacks into events on the loader's shared flow: a load becomes a
 * loaded event, a failure an error event, and a click a click event. If createResponseEvent
 * returns null for a load or click, nothing is emitted.
 */
package pellevan.saykit.billing

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow

internal class AdBannerListener(
    private val owner: AdMobBannerWebLoader,
    private val adView: AdView,
    private val events: MutableSharedFlow<Any>,
    private val priceOverride: Ref.ObjectRef<Double?>,
    private val placementOverride: Ref.ObjectRef<String?>,
) : AdListener() {

    override fun onAdLoaded() {
        owner.createResponseEvent(adView.responseInfo, "onAdLoaded")?.let { events.tryEmit(BannerLoadedEvent(it)) }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        events.tryEmit(BannerLoadFailedEvent(AdmobAdError(error)))
    }

    override fun onAdClicked() {
        owner.createResponseEvent(adView.responseInfo, "onAdClicked")?.let {
            // Both holders are read at click time, so values set after the listener was built
            // still apply; the price falls back from the override to adRevenue, then to
            // baseRevenue.
            val price = priceOverride.element ?: it.adRevenue ?: it.baseRevenue
            it.applyOverrides(price, placementOverride.element ?: it.placement)
            events.tryEmit(ClickEvent(it))
        }
    }
}
