package pellevan.saykit.internal

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import pellevan.saykit.R
import pellevan.saykit.ads.AdBannerCoordinator
import pellevan.saykit.ads.AdBannerHost
import pellevan.saykit.billing.ActivityComponent
import pellevan.saykit.billing.AdConfigHolder
import pellevan.saykit.billing.AdNetwork
import pellevan.saykit.billing.BannerFlushEvent
import pellevan.saykit.billing.LevelPlayMediator
import pellevan.shared.util.isTablet

/**
 * Puts the banner at the bottom of the game's activity while it is to be shown: each view the
 * coordinator produces replaces the one before; a hide removes it.
 */
class BannerLayoutImpl(private val deps: ActivityComponent) {
    private var placed: View? = null
    private var initialized = false

    /**
     * The banner's height on this device in pixels: LevelPlay's banner size (a leaderboard on
     * tablets) when LevelPlay shows the banners, else the native banner's; -1 before init.
     */
    fun heightPx(): Int {
        if (!initialized) return -1
        val resources = deps.context.resources
        if (AdConfigHolder.current().banner.mediation == AdNetwork.LevelPlay) {
            val levelPlay = deps.mediationAdapterProvider.getAdapter(AdNetwork.LevelPlay) as LevelPlayMediator
            return (levelPlay.bannerHeight * resources.displayMetrics.density).roundToInt()
        }
        val tablet = isTablet(deps.context)
        return resources.getDimensionPixelSize(if (tablet) R.dimen.sk_ad_native_leader_height else R.dimen.sk_ad_native_banner_height)
    }

    /**
     * Follows the banner's shown state: while it is on, the coordinator's views go on the screen
     * and the first of each show is reported.
     */
    fun follow(host: AdBannerHost) {
        initialized = true
        deps.adScope.launch {
            host.visibility.collectLatest { visible ->
                if (!visible) return@collectLatest remove()
                var first = true
                channelFlow(AdBannerCoordinator(host)).collect { view ->
                    if (place(view) && first) {
                        first = false
                        host.events.emit(BannerFlushEvent)
                    }
                }
            }
        }
    }

    private fun place(view: View): Boolean {
        val content = deps.appState.activity.value?.findViewById<ViewGroup>(android.R.id.content) ?: return false
        remove()
        (view.parent as? ViewGroup)?.removeView(view)
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx(), Gravity.BOTTOM))
        placed = view
        return true
    }

    private fun remove() {
        placed?.let { (it.parent as? ViewGroup)?.removeView(it) }
        placed = null
    }
}
