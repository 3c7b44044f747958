/*
 * Checks the in-play native ad from availability through showing, moving and hiding. Before
 * initAds nothing is available and a show is refused. Once an ad is loaded, bounds with a negative
 * x or a zero height are refused. Accepted bounds become the left and top margins, width and
 * height of the MaxNativeAdView's FrameLayout params. A second show from a background thread moves
 * the ad on screen. Hiding removes the view and leads to a second sk_inplay_loaded, and after
 * premium is enabled a show is refused.
 */
package pellevan.saykit

import android.widget.FrameLayout
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class InPlayAdsTest {
    /**
     * Returns null both when no MaxNativeAdView is among adViews() and when more than one is.
     */
    private fun inPlayView() = adViews().singleOrNull { it is MaxNativeAdView }

    @Test
    fun inPlayAdShowsAtTheGamesBoundsAndHides() {
        LocalBackend.start().use { backend ->
            startGame()
            assertFalse(SayKit.isInPlayAvailable())
            assertFalse(SayKit.showInPlay(0, 0, 100, 100))
            initAds(backend, mutableListOf())
            runClockUntil { SayKit.isInPlayAvailable() }

            // Bounds off the screen's origin or empty are refused.
            assertFalse(SayKit.showInPlay(-1, 0, 100, 100))
            assertFalse(SayKit.showInPlay(0, 0, 100, 0))
            // The arguments are left, top, width and height, as the layout params checked below
            // show.
            assertTrue(SayKit.showInPlay(40, 300, 400, 200))
            runClockUntil { inPlayView() != null && backend.event("sk_inplay_imp") != null }
            val params = inPlayView()!!.layoutParams as FrameLayout.LayoutParams
            assertEquals(listOf(40, 300, 400, 200), listOf(params.leftMargin, params.topMargin, params.width, params.height))
            // Unity calls from a thread of its own: the shown ad moves on the main thread.
            var taken = false
            // join() ends only after the thread has run, so taken is read after the call; the
            // view's move happens later and is awaited separately.
            thread { taken = SayKit.showInPlay(10, 20, 300, 100) }.join()
            assertTrue(taken)
            runClockUntil { (inPlayView()?.layoutParams as FrameLayout.LayoutParams?)?.topMargin == 20 }
            val moved = inPlayView()!!.layoutParams as FrameLayout.LayoutParams
            assertEquals(listOf(10, 20, 300, 100), listOf(moved.leftMargin, moved.topMargin, moved.width, moved.height))

            // Hidden, the shown ad is done and the next loads; premium shows none.
            SayKit.hideInPlay()
            runClockUntil { inPlayView() == null }
            // A count of 2 loads means the first ad and the one loaded after the hide.
            runClockUntil { SayKit.isInPlayAvailable() && backend.eventNames().count { it == "sk_inplay_loaded" } == 2 }
            AppServices.coroutineScopeLogic.launch { SayKit.enablePremium() }
            // premiums.value turns true once enablePremium has run in the logic scope, so the
            // refusal below is checked after that.
            runClockUntil { AppServices.premiumManager.premiums.value }
            assertFalse(SayKit.showInPlay(40, 300, 400, 200))
        }
    }
}
