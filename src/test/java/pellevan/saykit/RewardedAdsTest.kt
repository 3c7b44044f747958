/*
 * Drives rewarded ads end to end against the local backend. It covers loading through a waterfall
 * where one unit has no fill, showing with the reward given only when the ad is watched to the
 * end, per-placement switches from the config, and tracking of a rewarded offer. Each step is
 * checked through the bridge callbacks recorded in calls and through the backend's events, whose
 * detail fields hold JSON strings parsed with Gson.
 */
package pellevan.saykit

import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.trackRewardedOffer
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class RewardedAdsTest {
    @Test
    fun rewardedAdRewardsOnlyWhenWatchedToTheEnd() {
        LocalBackend.start().use { backend ->
            val calls = mutableListOf<String>()
            startGame()
            initAds(backend, calls)

            // The LevelPlay unit gets no fill, so the waterfall moves on to the MAX unit's floor 8.
            runClockUntil { SayKit.isRewardedAvailable("bonus_coins") && backend.event("rewarded_loaded") != null }
            // The no-fill event keeps its details in str2, while the loaded event keeps them in
            // str1, so each is parsed from a different field.
            val noFill = JsonParser.parseString(backend.event("rewarded_no_fill")!!.get("str2").asString).asJsonObject
            assertEquals("levelplay-rewarded-nofill", noFill.get("ad_unit_id").asString)
            val loaded = JsonParser.parseString(backend.event("rewarded_loaded")!!.get("str1").asString).asJsonObject
            assertEquals("max-rewarded-fill8", loaded.get("ad_unit_id").asString)

            // Watched to the end: the stand-in grants the reward after 5 s.
            val rewards = mutableListOf<Boolean>()
            assertTrue(SayKit.showRewarded("bonus_coins") { rewards.add(it) })
            // Declared outside the lambdas so runClockUntil can assign it and the lines after the
            // wait can use it.
            var screen = null as org.robolectric.android.controller.ActivityController<out android.app.Activity>?
            runClockUntil { screen = openedScreen(); screen != null }
            runClockUntil { backend.event("rewarded_received") != null }
            // The screen is closed only after rewarded_received has arrived, so the close reports
            // true.
            screen!!.closeScreen()
            runClockUntil { rewards == listOf(true) && calls.contains("onRewardedClosed true") }
            assertTrue(calls.contains("onAdShown Rewarded"))
            // The revenue line is matched as a whole string, so the key order and the way revenue
            // is written in this JSON must stay exactly as shown.
            assertTrue(calls.contains("""onAdRevenuePaid Rewarded {"adUnitId":"max-rewarded-fill8","revenue":0.008,"networkPlacement":"max-rewarded-fill8-placement"}"""))

            // Closed as soon as it shows: no reward.
            runClockUntil { SayKit.isRewardedAvailable("bonus_coins") }
            assertTrue(SayKit.showRewarded("bonus_coins") { rewards.add(it) })
            runClockUntil { screen = openedScreen(); screen != null }
            screen!!.closeScreen()
            // Closed before any reward event, so the callback gets false and rewards grows to two
            // entries.
            runClockUntil { rewards == listOf(true, false) && calls.contains("onRewardedClosed false") }

            // daily_chest is off: neither available nor shown; a place the config doesn't name is.
            assertFalse(SayKit.isRewardedPlacementAvailable("daily_chest"))
            assertTrue(SayKit.isRewardedPlacementAvailable("any_other_place"))
            runClockUntil { SayKit.isRewardedAvailable("any_other_place") }
            assertFalse(SayKit.isRewardedAvailable("daily_chest"))
            assertFalse(SayKit.showRewarded("daily_chest", null))

            // Launched on SayKit's logic coroutine scope; both rewarded_offer and ads_off are
            // awaited before the offer is read.
            AppServices.coroutineScopeLogic.launch { trackRewardedOffer("bonus_coins", "100 coins", 0) }
            runClockUntil { backend.event("rewarded_offer") != null && backend.event("ads_off") != null }
            val offer = backend.event("rewarded_offer")!!
            assertEquals(0, offer.get("param1").asInt)
            assertEquals("100 coins", offer.get("str2").asString)
            // Two impressions: the ad watched to the end and the one closed at once; the refused
            // daily_chest show adds none.
            assertEquals(2, backend.eventNames().count { it == "rewarded_imp" })
        }
    }
}
