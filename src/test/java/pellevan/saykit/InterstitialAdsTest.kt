package pellevan.saykit

import android.app.Activity
import android.os.SystemClock
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {
    @Test
    fun interstitialLoadsAtTheBestFloorShowsClosesAndTheSkipTimesOfItsPlaceApply() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            // Before the mediation init nothing is available or shown.
            startGame()
            assertFalse(SayKit.isInterstitialAvailable("level_end"))
            assertFalse(SayKit.showInterstitial("level_end", null))
            initAds(backend, calls)

            // The waterfall of the MAX unit: floor 20 gets no fill, floor 10 fills. level_end's
            // group skips interstitials for 15 s after the last one (none yet: after the clock's start).
            runClockUntil { SayKit.isInterstitialAvailable("level_end") }
            assertTrue(SystemClock.elapsedRealtime() > 15_000)
            runClockUntil { backend.event("interstitial_loaded") != null }
            val noFill = JsonParser.parseString(backend.event("interstitial_no_fill")!!.get("str2").asString).asJsonObject
            assertEquals(20.0, noFill.get("floor").asDouble, 0.0)
            val loaded = JsonParser.parseString(backend.event("interstitial_loaded")!!.get("str1").asString).asJsonObject
            assertEquals("max-inter-fill12", loaded.get("ad_unit_id").asString)
            assertEquals(10.0, loaded.get("floor").asDouble, 0.0)

            var closed = 0
            val shownAt = SystemClock.elapsedRealtime()
            assertTrue(SayKit.showInterstitial("level_end") { closed++ })
            var screen: ActivityController<out Activity>? = null
            runClockUntil { screen = openedScreen(); screen != null }
            runClockUntil { calls.any { it.startsWith("onAdRevenuePaid Interstitial") } && calls.contains("onAdShown Interstitial") }
            screen!!.closeScreen()
            runClockUntil { closed == 1 && calls.contains("onInterstitialClosed") }
            assertTrue(calls.contains("""onAdDisplayed Interstitial {"adUnitId":"max-inter-fill12","revenue":0.01,"networkName":"StandInNetwork","creativeId":"creative-796d1ebe"}"""))

            // Right after a show, level_end's group skips the next; main_menu's group skips all in
            // the first 120 s after the start. Once 15 s passed, the reloaded ad is available again.
            assertFalse(SayKit.isInterstitialAvailable("level_end"))
            assertFalse(SayKit.showInterstitial("level_end", null))
            assertFalse(SayKit.showInterstitial("main_menu", null))
            runClockUntil { SayKit.isInterstitialAvailable("level_end") }
            assertTrue(SystemClock.elapsedRealtime() - shownAt >= 15_000)

            AppServices.coroutineScopeLogic.launch { SayKit.trackInterstitialOffer("level_end", "after level 3") }
            runClockUntil { backend.event("interstitial_offer") != null && backend.event("ads_skip_start") != null }
            assertEquals("level_end", backend.event("interstitial_imp")!!.get("str2").asString)
            assertEquals("after level 3", backend.event("interstitial_offer")!!.get("str2").asString)
            assertEquals(1, closed)
        }
    }
}
