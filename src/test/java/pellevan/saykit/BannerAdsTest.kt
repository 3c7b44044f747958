package pellevan.saykit

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.BannerLayoutImpl
import stubs.backend.LocalBackend

/**
 * The views SayKit put in the game's activity.
 */
fun adViews(): List<View> {
    val content = AppServices.appState.activity.value!!.findViewById<ViewGroup>(android.R.id.content)
    return (0 until content.childCount).map { content.getChildAt(it) }
}

fun bannerView(): View? = adViews().singleOrNull { it is LevelPlayBannerAdView }

@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    @Test
    fun bannerShowsAtTheBottomAfterItsTimeoutIsReplacedOnRefreshAndHides() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            // Before the mediation init there is no banner size.
            startGame()
            assertEquals(-1, SayKit.getBackgroundBannerSize())
            assertEquals(-1, BannerLayoutImpl(AppServices).heightPx())
            initAds(backend, calls)
            val initializedAt = SystemClock.elapsedRealtime()

            // The auto-show waits until 10 s after the mediation init. The base banner unit gets no
            // fill, so the bidding unit's banner shows, at the bottom, as high as LevelPlay's banner.
            AppServices.coroutineScopeLogic.launch { SayKit.showBanner() }
            runClockUntil { bannerView() != null }
            assertTrue(SystemClock.elapsedRealtime() - initializedAt >= 9_900)
            val first = bannerView()!!
            val params = first.layoutParams as FrameLayout.LayoutParams
            assertEquals(Gravity.BOTTOM, params.gravity)
            assertEquals(SayKit.getBackgroundBannerSize(), params.height)
            assertEquals((50 * first.resources.displayMetrics.density).toInt(), params.height)
            runClockUntil { calls.containsAll(listOf("onBannerShown", "onAdShown Banner")) && backend.event("banner_imp") != null }
            assertTrue(calls.contains("""onAdDisplayed Banner {"adUnitId":"levelplay-banner-bidding-fill5","revenue":5.0E-4,"networkName":"StandInNetwork","creativeId":"creative-9295c354"}"""))
            assertTrue(calls.contains("""onAdRevenuePaid Banner {"adUnitId":"levelplay-banner-bidding-fill5","revenue":5.0E-4,"networkPlacement":""}"""))
            assertTrue(backend.events().none { it.get("name").asString == "banner_loaded" && it.get("str2").asString == "BannerBase" })

            // Its 10 s are over: a new banner replaces it, a new impression.
            runClockUntil { backend.eventNames().count { it == "banner_imp" } == 2 }
            assertNotSame(first, bannerView())
            assertNull(first.parent)

            AppServices.coroutineScopeLogic.launch { SayKit.hideBanner() }
            runClockUntil { bannerView() == null && backend.event("hide_banner") != null }
        }
    }
}
