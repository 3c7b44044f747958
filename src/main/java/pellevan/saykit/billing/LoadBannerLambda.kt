/*
 * Loads a banner for the given view and request on the host's main dispatcher, emitting nothing to
 * the collector.
 */
package pellevan.saykit.billing

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class LoadBannerLambda(
    private val loader: AdMobBannerWebLoader,
    private val adView: AdView,
    private val adRequest: AdManagerAdRequest
) {

    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // The host's coroutine contexts must be a DispatcherProvider, or this cast throws
        // ClassCastException.
        withContext((loader.host.coroutineContexts as DispatcherProvider).mainDispatcher.value) {
            BannerLoadWork(adView, adRequest).invoke()
        }
    }
}
